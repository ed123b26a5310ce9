INSERT INTO props VALUES ('title', 'Journal Club'), ('limitedfts', 'true');
INSERT INTO records VALUES
 (201, 3, 'Pediatrics Journal', '<h1>Pediatrics Journal</h1><p><a href="202">Fever in infants</a></p>'),
 (202, 1, 'Fever in infants', '<h1>Fever in infants</h1><p>A fever in an infant under three months needs review.</p>'),
 (203, 1, 'Croup', '<h1>Croup</h1><p>Barking cough in young children.</p>');
INSERT INTO idx VALUES (11, 0, 'Pediatrics Journal', 201), (12, 0, 'Croup', 203);
INSERT INTO docs (docid, text, title, wordcount) VALUES
 (201, 'Pediatrics journal articles', 'Pediatrics Journal', 3),
 (202, 'A fever in an infant under three months needs review', 'Fever in infants', 10),
 (203, 'Barking cough in young children', 'Croup', 5);
