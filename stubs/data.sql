-- Data of the query service stand-in; schemas are named source.database, as the service names them.
CREATE SCHEMA "hive.sales";
CREATE TABLE "hive.sales".orders (id INT PRIMARY KEY, item VARCHAR(40), amount DECIMAL(10, 2));
INSERT INTO "hive.sales".orders VALUES (1, 'pen', 2.50), (2, 'book', 12.00), (3, 'lamp', 30.00);

CREATE SCHEMA "mysql.crm";
CREATE TABLE "mysql.crm".customers (id INT PRIMARY KEY, name VARCHAR(40));
INSERT INTO "mysql.crm".customers VALUES (1, 'Ada'), (2, 'Lin');

CREATE SCHEMA "kafka.raw";
CREATE TABLE "kafka.raw".events (id INT PRIMARY KEY, payload VARCHAR(80));
INSERT INTO "kafka.raw".events VALUES (1, 'start');

CREATE SCHEMA sys;
CREATE VIEW sys.version AS SELECT H2VERSION() AS version;
