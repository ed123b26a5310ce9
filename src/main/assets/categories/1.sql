INSERT INTO props VALUES ('title', 'General Medicine'), ('limitedfts', 'false');
INSERT INTO records VALUES
 (101, 1, 'Asthma', '<h1>Asthma</h1><h2 id="page1">Symptoms</h2><p>Wheeze, cough and tight chest.</p><h3 id="page2">In children</h3><p>Cough at night.</p><h2 id="page3">Treatment</h2><p>Inhalers. See <a href="102">Pneumonia</a> and the <a href="103">quiz</a>.</p>'),
 (102, 1, 'Pneumonia', '<h1>Pneumonia</h1><p>Infection of the lung with cough, fever and breathlessness, usually treated with antibiotics.</p>'),
 (103, 2, 'Respiratory quiz', '<h1>Respiratory quiz</h1><p>Which drug relieves wheeze?</p>'),
 (104, 1, 'Fever', '<h1>Fever</h1><p>Fever is a raised temperature. Treat the fever and its cause.</p>'),
 (105, 1, 'Sepsis', '<h1>Sepsis</h1><p>Life threatening response to infection.</p>');
INSERT INTO sections VALUES (101, 1, 1, 'Symptoms'), (101, 2, 2, 'In children'), (101, 3, 1, 'Treatment');
INSERT INTO crosslinks VALUES (101, 102), (101, 105);
INSERT INTO idx VALUES
 (1, 0, 'Respiratory', NULL), (2, 0, 'Infections', NULL), (3, 1, 'Asthma', 101), (4, 1, 'Pneumonia', 102),
 (5, 2, 'Fever and sepsis', NULL), (6, 5, 'Fever', 104), (7, 5, 'Sepsis', 105), (8, 2, 'Respiratory quiz', 103);
INSERT INTO docs (docid, text, title, wordcount) VALUES
 (101, 'Asthma symptoms wheeze cough and tight chest in children cough at night treatment inhalers', 'Asthma', 14),
 (102, 'Pneumonia infection of the lung with cough fever and breathlessness usually treated with antibiotics', 'Pneumonia', 15),
 (103, 'Respiratory quiz which drug relieves wheeze', 'Respiratory quiz', 6),
 (104, 'Fever is a raised temperature treat the fever and its cause', 'Fever', 11),
 (105, 'Sepsis life threatening response to infection', 'Sepsis', 6);
