-- Experiment catalog database (<data path>/database/expcatalog). Run on every start; it creates
-- what is missing only. category and item are merged without a column list, so their column
-- order matters.
CREATE TABLE IF NOT EXISTS category (
  id VARCHAR PRIMARY KEY,
  name VARCHAR,
  name_zh_CN VARCHAR
);

CREATE TABLE IF NOT EXISTS item (
  id VARCHAR PRIMARY KEY,
  categoryId VARCHAR,
  nodeId VARCHAR,
  parentId VARCHAR,
  text VARCHAR,
  text_zh_CN VARCHAR
);

CREATE TABLE IF NOT EXISTS lastcategory (
  id INT PRIMARY KEY,
  categoryId VARCHAR
);

-- The one row the code reads and updates (id 1); "1" is the category the code falls back to.
INSERT INTO lastcategory (id, categoryId)
  SELECT 1, '1'
  WHERE NOT EXISTS (SELECT 1 FROM lastcategory WHERE id = 1);
