CREATE TABLE props (name TEXT PRIMARY KEY, value TEXT);
CREATE TABLE records (code INTEGER PRIMARY KEY, type INTEGER, title TEXT, html TEXT);
CREATE TABLE sections (code INTEGER, id INTEGER, level INTEGER, title TEXT);
CREATE TABLE crosslinks (code INTEGER, target INTEGER);
CREATE TABLE idx (id INTEGER PRIMARY KEY, parent INTEGER, title TEXT, code INTEGER);
CREATE VIRTUAL TABLE docs USING fts4(text, title, wordcount);
