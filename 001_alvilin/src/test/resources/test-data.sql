-- The rows of the tests: project APP with snapshots V1 (its default), "V 2" and TIP, the tip of its
-- default branch 2, each with a web service Calc; TIP alone has TipOnly. EPV variable 1 has values
-- in V1 on days 1, 5 (twice) and 9, and in the tip of branch 2 on day 2.
DROP ALL OBJECTS;
RUNSCRIPT FROM 'classpath:schema.sql';
INSERT INTO project VALUES (1, 'APP');
INSERT INTO snapshot VALUES (1, 1, 'V1', TRUE), (2, 1, 'V 2', FALSE), (3, 1, 'TIP', FALSE);
INSERT INTO branch VALUES (1, 1, FALSE, 2), (2, 1, TRUE, 3);
INSERT INTO web_service VALUES (1, 1, 'Calc'), (2, 2, 'Calc'), (3, 3, 'Calc'), (4, 3, 'TipOnly');
INSERT INTO epv_var_value VALUES
    (1, NULL, FALSE, 1, 'day 1', '2026-01-01 00:00:00'),
    (1, NULL, FALSE, 1, 'day 5', '2026-01-05 00:00:00'),
    (1, NULL, FALSE, 1, 'day 5 tied', '2026-01-05 00:00:00'),
    (1, NULL, FALSE, 1, 'day 9', '2026-01-09 00:00:00'),
    (1, NULL, FALSE, 2, 'var 2', '2026-01-03 00:00:00'),
    (2, NULL, FALSE, 1, 'V 2', '2026-01-03 00:00:00'),
    (NULL, 2, TRUE, 1, 'tip day 2', '2026-01-02 00:00:00'),
    (NULL, 2, FALSE, 1, 'not tip', '2026-01-02 00:00:00'),
    (NULL, 1, TRUE, 1, 'branch 1 tip', '2026-01-02 00:00:00');
