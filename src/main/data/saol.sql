-- Sample dictionary for the app: a handful of short Swedish articles.
-- Build: sqlite3 out.db < src/main/data/saol.sql
--
-- saol      one row per element of an article, rowid order = reading order;
--           article numbers are 1..N in Swedish alphabetical order (a-z, å, ä, ö),
--           code = element type (see utils.SAOLCommonConfigurations), data = text/HTML.
-- saol_fts  search columns for some saol rows (rowid = saol.rowid):
--           kompakt   on code 24 rows: headword lowercased, without marks and hyphens,
--                     é etc. flattened (type-ahead, exact and wildcard search);
--           fras      on code 19, 23 and 42 rows: the plain text (phrase search);
--           grundform on code 24 and 17 rows: spellings/forms separated by '|'
--                     (fuzzy search; the first spelling is the one shown);
--           ref       on code 151 rows: the article's reference id, same as the lemma id
--                     (hv://ID links).
-- saol_wcs  crossword data (docid = saol.rowid): word as shown ('' = same as compact),
--           compact = letters only, lowercased and flattened, size = length of compact.
-- saol_new  the new words: copies of the code 24 rows of existing articles.

BEGIN;

CREATE TABLE saol (
    article INTEGER NOT NULL,
    code    INTEGER NOT NULL,
    data    TEXT    NOT NULL DEFAULT ''
);
CREATE INDEX saol_article_code ON saol (article, code);

CREATE VIRTUAL TABLE saol_fts USING fts4 (kompakt, fras, grundform, ref);

CREATE VIRTUAL TABLE saol_wcs USING fts4 (word, compact, size);

CREATE TABLE saol_new (
    article INTEGER NOT NULL,
    code    INTEGER NOT NULL,
    data    TEXT    NOT NULL DEFAULT ''
);

-- Articles ----------------------------------------------------------------------------------

INSERT INTO saol (rowid, article, code, data) VALUES
-- 1 bil: pronunciation, phrase and inflection table
(  1,  1, 151, 'lnr1001'),
(  2,  1,  31, 'bil'),
(  3,  1,  24, 'bil'),
(  4,  1,   2, 'subst.'),
(  5,  1,  43, '<a href="pronounce://uttal1.mp3">bi:l</a>'),
(  6,  1,  17, 'bilen, bilar'),
(  7,  1,  19, 'fyrhjuligt motorfordon för persontransport'),
(  8,  1,  42, 'hon kör bil till jobbet'),
(  9,  1,  23, 'åka bil'),
( 10,  1,  19, 'färdas med bil'),
( 11,  1, 171, 'tab1001'),
( 12,  1, 101, 'singular'),
( 13,  1, 102, 'en bil'),
( 14,  1, 103, 'obestämd form'),
( 15,  1, 102, 'bilen'),
( 16,  1, 103, 'bestämd form'),
( 17,  1, 101, 'plural'),
( 18,  1, 102, 'bilar'),
( 19,  1, 103, 'obestämd form'),
( 20,  1, 102, 'bilarna'),
( 21,  1, 103, 'bestämd form'),
( 22,  1, 172, ''),
( 23,  1, 152, ''),
-- 2 e-post
( 24,  2, 151, 'lnr1002'),
( 25,  2,  31, 'e-post'),
( 26,  2,  24, 'e-post'),
( 27,  2,   2, 'subst.'),
( 28,  2,  17, 'e-posten'),
( 29,  2,  19, 'elektronisk post; meddelanden som skickas via datornät'),
( 30,  2,  42, 'skicka ett meddelande med e-post'),
( 31,  2, 152, ''),
-- 3 idé
( 32,  3, 151, 'lnr1003'),
( 33,  3,  31, 'idé'),
( 34,  3,  24, 'idé'),
( 35,  3,   2, 'subst.'),
( 36,  3,  17, 'idén, idéer'),
( 37,  3,  19, 'tanke, infall'),
( 38,  3,  42, 'få en god idé'),
( 39,  3, 152, ''),
-- 4 klimatsmart ('|' marks the compound boundary)
( 40,  4, 151, 'lnr1004'),
( 41,  4,  31, 'klimatsmart'),
( 42,  4,  24, 'klimat|smart'),
( 43,  4,   2, 'adj.'),
( 44,  4,  17, 'klimatsmart, klimatsmarta'),
( 45,  4,  19, 'som ger liten klimatpåverkan'),
( 46,  4, 152, ''),
-- 5 mail: reference article, rendered as the article it points to (6 mejl)
( 47,  5, 151, 'lnr1005'),
( 48,  5,  31, 'mail'),
( 49,  5,  24, 'mail'),
( 50,  5,  28, 'se <a href="hv://lnr1006">mejl</a>'),
( 51,  5, 152, ''),
-- 6 mejl
( 52,  6, 151, 'lnr1006'),
( 53,  6,  31, 'mejl'),
( 54,  6,  24, 'mejl'),
( 55,  6,  14, 'äv. <span class="fm">mail</span>'),
( 56,  6,   2, 'subst.'),
( 57,  6,  17, 'mejlet, mejl, mejlen'),
( 58,  6,  19, 'meddelande som skickas med e-post'),
( 59,  6,  42, 'skicka ett mejl'),
( 60,  6, 152, ''),
-- 7 pil 1 (homograph)
( 61,  7, 151, 'lnr1007'),
( 62,  7,  31, 'pil'),
( 63,  7,  24, 'pil'),
( 64,  7,  27, '1'),
( 65,  7,   2, 'subst.'),
( 66,  7,  17, 'pilen, pilar'),
( 67,  7,  19, 'projektil som skjuts med båge'),
( 68,  7,  42, 'skjuta en pil'),
( 69,  7, 152, ''),
-- 8 pil 2 (homograph)
( 70,  8, 151, 'lnr1008'),
( 71,  8,  31, 'pil'),
( 72,  8,  24, 'pil'),
( 73,  8,  27, '2'),
( 74,  8,   2, 'subst.'),
( 75,  8,  17, 'pilen, pilar'),
( 76,  8,  19, 'lövträd som ofta växer vid vatten'),
( 77,  8, 152, ''),
-- 9 sel
( 78,  9, 151, 'lnr1009'),
( 79,  9,  31, 'sel'),
( 80,  9,  24, 'sel'),
( 81,  9,   2, 'subst.'),
( 82,  9,  17, 'selet, sel'),
( 83,  9,  19, 'lugnt, brett parti i en älv'),
( 84,  9, 152, ''),
-- 10 selfie ('·' marks a hyphenation point)
( 85, 10, 151, 'lnr1010'),
( 86, 10,  31, 'selfie'),
( 87, 10,  24, 'sel·fie'),
( 88, 10,   2, 'subst.'),
( 89, 10,  17, 'selfien, selfier'),
( 90, 10,  19, 'självporträtt taget med mobilkamera'),
( 91, 10,  42, 'ta en selfie'),
( 92, 10, 152, ''),
-- 11 sil
( 93, 11, 151, 'lnr1011'),
( 94, 11,  31, 'sil'),
( 95, 11,  24, 'sil'),
( 96, 11,   2, 'subst.'),
( 97, 11,  17, 'silen, silar'),
( 98, 11,  19, 'redskap för att sila vätska'),
( 99, 11, 152, ''),
-- 12 swisha
(100, 12, 151, 'lnr1012'),
(101, 12,  31, 'swisha'),
(102, 12,  24, 'swi·sha'),
(103, 12,   2, 'verb'),
(104, 12,  17, 'swishade, swishat'),
(105, 12,  19, 'betala med mobilen'),
(106, 12,  42, 'swisha pengar till någon'),
(107, 12, 152, ''),
-- 13 säl
(108, 13, 151, 'lnr1013'),
(109, 13,  31, 'säl'),
(110, 13,  24, 'säl'),
(111, 13,   2, 'subst.'),
(112, 13,  17, 'sälen, sälar'),
(113, 13,  19, 'vattenlevande rovdjur med simfötter'),
(114, 13, 152, ''),
-- 14 öga: phrase
(115, 14, 151, 'lnr1014'),
(116, 14,  31, 'öga'),
(117, 14,  24, 'öga'),
(118, 14,   2, 'subst.'),
(119, 14,  17, 'ögat, ögon, ögonen'),
(120, 14,  19, 'synorgan'),
(121, 14,  23, 'hålla ögonen på'),
(122, 14,  19, 'bevaka, övervaka'),
(123, 14,  42, 'hålla ögonen på barnen'),
(124, 14, 152, '');

-- Search columns ----------------------------------------------------------------------------

INSERT INTO saol_fts (rowid, kompakt, fras, grundform, ref) VALUES
-- 1 bil
(  1, NULL, NULL, NULL, 'lnr1001'),
(  3, 'bil', NULL, 'bil', NULL),
(  6, NULL, NULL, 'bilen|bilar|bilarna', NULL),
(  7, NULL, 'fyrhjuligt motorfordon för persontransport', NULL, NULL),
(  8, NULL, 'hon kör bil till jobbet', NULL, NULL),
(  9, NULL, 'åka bil', NULL, NULL),
( 10, NULL, 'färdas med bil', NULL, NULL),
-- 2 e-post (the hyphenless spelling lets the fuzzy search, which drops hyphens, find it)
( 24, NULL, NULL, NULL, 'lnr1002'),
( 26, 'epost', NULL, 'e-post|epost', NULL),
( 28, NULL, NULL, 'e-posten|eposten', NULL),
( 29, NULL, 'elektronisk post; meddelanden som skickas via datornät', NULL, NULL),
( 30, NULL, 'skicka ett meddelande med e-post', NULL, NULL),
-- 3 idé
( 32, NULL, NULL, NULL, 'lnr1003'),
( 34, 'ide', NULL, 'idé', NULL),
( 36, NULL, NULL, 'idén|idéer', NULL),
( 37, NULL, 'tanke, infall', NULL, NULL),
( 38, NULL, 'få en god idé', NULL, NULL),
-- 4 klimatsmart
( 40, NULL, NULL, NULL, 'lnr1004'),
( 42, 'klimatsmart', NULL, 'klimatsmart', NULL),
( 44, NULL, NULL, 'klimatsmarta', NULL),
( 45, NULL, 'som ger liten klimatpåverkan', NULL, NULL),
-- 5 mail
( 47, NULL, NULL, NULL, 'lnr1005'),
( 49, 'mail', NULL, 'mail', NULL),
-- 6 mejl
( 52, NULL, NULL, NULL, 'lnr1006'),
( 54, 'mejl', NULL, 'mejl|mail', NULL),
( 57, NULL, NULL, 'mejlet|mejlen', NULL),
( 58, NULL, 'meddelande som skickas med e-post', NULL, NULL),
( 59, NULL, 'skicka ett mejl', NULL, NULL),
-- 7 pil 1
( 61, NULL, NULL, NULL, 'lnr1007'),
( 63, 'pil', NULL, 'pil', NULL),
( 66, NULL, NULL, 'pilen|pilar', NULL),
( 67, NULL, 'projektil som skjuts med båge', NULL, NULL),
( 68, NULL, 'skjuta en pil', NULL, NULL),
-- 8 pil 2
( 70, NULL, NULL, NULL, 'lnr1008'),
( 72, 'pil', NULL, 'pil', NULL),
( 75, NULL, NULL, 'pilen|pilar', NULL),
( 76, NULL, 'lövträd som ofta växer vid vatten', NULL, NULL),
-- 9 sel
( 78, NULL, NULL, NULL, 'lnr1009'),
( 80, 'sel', NULL, 'sel', NULL),
( 82, NULL, NULL, 'selet', NULL),
( 83, NULL, 'lugnt, brett parti i en älv', NULL, NULL),
-- 10 selfie
( 85, NULL, NULL, NULL, 'lnr1010'),
( 87, 'selfie', NULL, 'selfie', NULL),
( 89, NULL, NULL, 'selfien|selfier', NULL),
( 90, NULL, 'självporträtt taget med mobilkamera', NULL, NULL),
( 91, NULL, 'ta en selfie', NULL, NULL),
-- 11 sil
( 93, NULL, NULL, NULL, 'lnr1011'),
( 95, 'sil', NULL, 'sil', NULL),
( 97, NULL, NULL, 'silen|silar', NULL),
( 98, NULL, 'redskap för att sila vätska', NULL, NULL),
-- 12 swisha
(100, NULL, NULL, NULL, 'lnr1012'),
(102, 'swisha', NULL, 'swisha', NULL),
(104, NULL, NULL, 'swishade|swishat', NULL),
(105, NULL, 'betala med mobilen', NULL, NULL),
(106, NULL, 'swisha pengar till någon', NULL, NULL),
-- 13 säl
(108, NULL, NULL, NULL, 'lnr1013'),
(110, 'säl', NULL, 'säl', NULL),
(112, NULL, NULL, 'sälen|sälar', NULL),
(113, NULL, 'vattenlevande rovdjur med simfötter', NULL, NULL),
-- 14 öga
(115, NULL, NULL, NULL, 'lnr1014'),
(117, 'öga', NULL, 'öga', NULL),
(119, NULL, NULL, 'ögat|ögon|ögonen', NULL),
(120, NULL, 'synorgan', NULL, NULL),
(121, NULL, 'hålla ögonen på', NULL, NULL),
(122, NULL, 'bevaka, övervaka', NULL, NULL),
(123, NULL, 'hålla ögonen på barnen', NULL, NULL);

-- Crossword words ---------------------------------------------------------------------------

INSERT INTO saol_wcs (docid, word, compact, size) VALUES
(  3, '',       'bil',         3),
( 15, '',       'bilen',       5),
( 18, '',       'bilar',       5),
( 20, '',       'bilarna',     7),
( 26, 'e-post', 'epost',       5),
( 34, 'idé',    'ide',         3),
( 42, '',       'klimatsmart', 11),
( 49, '',       'mail',        4),
( 54, '',       'mejl',        4),
( 63, '',       'pil',         3),
( 72, '',       'pil',         3),
( 80, '',       'sel',         3),
( 87, '',       'selfie',      6),
( 95, '',       'sil',         3),
(102, '',       'swisha',      6),
(110, '',       'säl',         3),
(117, '',       'öga',         3),
(119, '',       'ögon',        4);

-- New words ---------------------------------------------------------------------------------

INSERT INTO saol_new (rowid, article, code, data) VALUES
( 42,  4, 24, 'klimat|smart'),
( 54,  6, 24, 'mejl'),
( 87, 10, 24, 'sel·fie'),
(102, 12, 24, 'swi·sha');

COMMIT;
