-- The tables that the persistence delegate reads, created when the database is first opened.
CREATE TABLE IF NOT EXISTS project (id BIGINT PRIMARY KEY, short_name VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS snapshot (id BIGINT PRIMARY KEY, project_id BIGINT NOT NULL, name VARCHAR(64) NOT NULL,
    is_default BOOLEAN NOT NULL);
CREATE TABLE IF NOT EXISTS branch (id BIGINT PRIMARY KEY, project_id BIGINT NOT NULL, is_default BOOLEAN NOT NULL,
    tip_snapshot_id BIGINT NOT NULL);
CREATE TABLE IF NOT EXISTS web_service (id BIGINT PRIMARY KEY, snapshot_id BIGINT NOT NULL, name VARCHAR(64) NOT NULL);
-- A value is in a snapshot (snapshot_id), or in the tip of a branch (branch_id with is_tip).
CREATE TABLE IF NOT EXISTS epv_var_value (snapshot_id BIGINT, branch_id BIGINT, is_tip BOOLEAN DEFAULT FALSE NOT NULL,
    epv_var_id BIGINT NOT NULL, val VARCHAR(255), effective_on TIMESTAMP NOT NULL);
