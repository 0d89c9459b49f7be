-- Global database (<data path>/database/data): users, groups, roles, permissions, signatures,
-- security policy and program settings. Run on every start; it creates what is missing only.
CREATE TABLE IF NOT EXISTS user (
  id VARCHAR PRIMARY KEY,
  realName VARCHAR,
  loginName VARCHAR,
  password VARCHAR,
  nmrfilePasswd VARCHAR,
  roleid VARCHAR,
  dataEncryption VARCHAR,
  groupId VARCHAR,
  updateTime VARCHAR,
  pwdErrorNum VARCHAR,
  isLocked VARCHAR,
  lockStartTime VARCHAR,
  initialUser BOOLEAN DEFAULT FALSE,
  dataDir VARCHAR DEFAULT '',
  dateDirExclusive BOOLEAN DEFAULT FALSE,
  dirAccessRoles VARCHAR DEFAULT '',
  osAccount VARCHAR DEFAULT '',
  firstLoginUser BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS usergroup (
  id VARCHAR PRIMARY KEY,
  groupName VARCHAR,
  description VARCHAR
);

CREATE TABLE IF NOT EXISTS role (
  id VARCHAR PRIMARY KEY,
  roleName VARCHAR,
  roleDesc VARCHAR,
  gxpRole VARCHAR,
  permissions VARCHAR,
  createtime VARCHAR
);

CREATE TABLE IF NOT EXISTS permissiongroup (
  id INT PRIMARY KEY,
  groupName VARCHAR,
  parentid INT
);

CREATE TABLE IF NOT EXISTS permissions (
  id INT AUTO_INCREMENT PRIMARY KEY,
  permissionName VARCHAR,
  description VARCHAR,
  createtime VARCHAR,
  groupid INT
);

CREATE TABLE IF NOT EXISTS signature (
  id VARCHAR PRIMARY KEY,
  userid VARCHAR,
  signatureMean VARCHAR
);

CREATE TABLE IF NOT EXISTS esign (
  id VARCHAR PRIMARY KEY,
  userId VARCHAR,
  signatureMean VARCHAR,
  comment VARCHAR,
  createTime VARCHAR,
  nmrFilePath VARCHAR
);

CREATE TABLE IF NOT EXISTS usersecurity (
  id VARCHAR PRIMARY KEY,
  enable BOOLEAN,
  pwdMaxDay VARCHAR,
  pwdMinLen VARCHAR,
  ucredit BOOLEAN,
  lcredit BOOLEAN,
  dcredit BOOLEAN,
  ocredit BOOLEAN,
  retry VARCHAR,
  lockTime VARCHAR,
  enableLockUI BOOLEAN,
  inactivityTime VARCHAR,
  loginWithSystemAccount BOOLEAN,
  loginName VARCHAR,
  loginPwd VARCHAR,
  changePWDOnFirstLogin BOOLEAN,
  passwordless4Admin BOOLEAN
);

CREATE TABLE IF NOT EXISTS dataconvertconf (
  id VARCHAR PRIMARY KEY,
  type VARCHAR,
  userName VARCHAR,
  isConvert2Varian VARCHAR,
  isUploadNMRData VARCHAR,
  isUploadVarianData VARCHAR,
  convertVarianPath VARCHAR,
  isConvert2Bruker VARCHAR,
  isUploadBrukerData VARCHAR,
  convertBrukerPath VARCHAR,
  export2CSV BOOLEAN DEFAULT FALSE,
  export2CsvPath VARCHAR
);

CREATE TABLE IF NOT EXISTS dataservice (
  name VARCHAR PRIMARY KEY,
  value VARCHAR
);

CREATE TABLE IF NOT EXISTS nmrpwd (
  id VARCHAR PRIMARY KEY,
  nmrpwd VARCHAR
);

CREATE TABLE IF NOT EXISTS wsurl (
  id VARCHAR PRIMARY KEY,
  workSpaseUrl VARCHAR,
  userid VARCHAR
);

CREATE TABLE IF NOT EXISTS wslasturl (
  id VARCHAR PRIMARY KEY,
  workSpaceLastUrl VARCHAR,
  userid VARCHAR,
  useWorkSpaceLastUrl VARCHAR
);

CREATE TABLE IF NOT EXISTS ftpconfig (
  id VARCHAR PRIMARY KEY,
  typeName VARCHAR,
  ip VARCHAR,
  userName VARCHAR,
  password VARCHAR,
  useFTP VARCHAR,
  connectTime VARCHAR,
  port VARCHAR(10) DEFAULT '21',
  sertype VARCHAR(10) DEFAULT 'ftp'
);

CREATE TABLE IF NOT EXISTS solvent (
  id VARCHAR PRIMARY KEY,
  name VARCHAR,
  description VARCHAR
);

-- Rows the code reads and updates but never inserts. Security checks start switched off.
INSERT INTO usersecurity (id, enable, pwdMaxDay, pwdMinLen, ucredit, lcredit, dcredit, ocredit, retry,
    lockTime, enableLockUI, inactivityTime, loginWithSystemAccount, loginName, loginPwd,
    changePWDOnFirstLogin, passwordless4Admin)
  SELECT '1', FALSE, '90', '6', FALSE, FALSE, FALSE, FALSE, '5', '30', FALSE, '30', FALSE, '', '', FALSE, FALSE
  WHERE NOT EXISTS (SELECT 1 FROM usersecurity);

INSERT INTO dataservice (name, value)
  SELECT 'installExampledata', 'false'
  WHERE NOT EXISTS (SELECT 1 FROM dataservice WHERE name = 'installExampledata');

-- One FTP server setting per data kind (Global, Automation), off until set up; 127.0.0.1 is a placeholder.
INSERT INTO ftpconfig (id, typeName, ip, userName, password, useFTP, connectTime, port, sertype)
  SELECT '1', 'Global', '127.0.0.1', '', '', 'false', '10', '21', 'ftp'
  WHERE NOT EXISTS (SELECT 1 FROM ftpconfig WHERE typeName = 'Global');

INSERT INTO ftpconfig (id, typeName, ip, userName, password, useFTP, connectTime, port, sertype)
  SELECT '2', 'Automation', '127.0.0.1', '', '', 'false', '10', '21', 'ftp'
  WHERE NOT EXISTS (SELECT 1 FROM ftpconfig WHERE typeName = 'Automation');
