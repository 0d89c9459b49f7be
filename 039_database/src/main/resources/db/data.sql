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

-- Rows the code reads and updates but never inserts. Security checks start switched off; a user
-- marked firstLoginUser must change the password at the first login.
INSERT INTO usersecurity (id, enable, pwdMaxDay, pwdMinLen, ucredit, lcredit, dcredit, ocredit, retry,
    lockTime, enableLockUI, inactivityTime, loginWithSystemAccount, loginName, loginPwd,
    changePWDOnFirstLogin, passwordless4Admin)
  SELECT '1', FALSE, '90', '6', FALSE, FALSE, FALSE, FALSE, '5', '30', FALSE, '30', FALSE, '', '', TRUE, FALSE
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

-- What the first login needs, each table filled only while it is empty. The permissions are the
-- rows UserUtils.createDefaultPermissions() inserts (ids 1.., PermissionsConstants.defaultPermissions,
-- 2 s apart), put in their permission groups below. A role holds its permission ids comma-separated;
-- Administrator holds all, the other roles the code names hold none until given some. Ids are
-- 32 hex digits like the UUIDs the code makes, since it matches role ids by substring.
INSERT INTO usergroup (id, groupName, description)
  SELECT '5d37f1208b36439d8dfc1a939821f099', 'Default', ''
  WHERE NOT EXISTS (SELECT 1 FROM usergroup);

INSERT INTO permissions (id, permissionName, description, createtime)
  SELECT v.id, v.name, '', FORMATDATETIME(DATEADD(SECOND, 2 * v.id, LOCALTIMESTAMP), 'yyyy-MM-dd HH:mm:ss')
  FROM (VALUES
    (1, 'Tuning Control'),
    (2, 'Tuning Settings'),
    (3, 'Tuning Calibration'),
    (4, 'Lock Control'),
    (5, 'Lock Settings'),
    (6, 'Auto Z0'),
    (7, 'Manual Shimming'),
    (8, 'Search Shimming'),
    (9, 'Search Shimming Settings'),
    (10, 'Smart Shimming'),
    (11, 'Smart Shimming Settings'),
    (12, '3D Smart Shimming'),
    (13, '3D Smart Shimming Settings'),
    (14, 'Temperature Control'),
    (15, 'Temperature Settings'),
    (16, 'Temperature Curve Calibration'),
    (17, 'Spin Control'),
    (18, 'Spin Settings'),
    (19, 'He/N2 Control'),
    (20, 'He/N2 Settings'),
    (21, 'Acquiring'),
    (22, 'Fourier Transform'),
    (23, 'Phase Correction'),
    (24, 'Baseline Correction'),
    (25, 'Tilt'),
    (26, 'Eliminate t1 Noise'),
    (27, 'Symmetry'),
    (28, 'NUS'),
    (29, 'Print'),
    (30, 'Import'),
    (31, 'Export'),
    (32, 'Reference'),
    (33, 'Peak Picking'),
    (34, 'Integration'),
    (35, 'Multiple Spectrum Display'),
    (36, 'Fitting'),
    (37, 'Signal/Noise Ratio'),
    (38, 'Resolution'),
    (39, 'Multiplet Analysis'),
    (40, 'syscf'),
    (41, 'PS Editor'),
    (42, 'Shape Kit'),
    (43, 'Python Editor'),
    (44, 'Template Editor'),
    (45, 'Burning Firmware'),
    (46, 'Esign'),
    (47, 'Mapper'),
    (48, 'Configuration Synced'),
    (49, 'User Management'),
    (50, 'Role Management'),
    (51, 'Permissions Management'),
    (52, 'User Security'),
    (53, 'qNMR (Internal)'),
    (54, 'qNMR (External)'),
    (55, 'Lock / UnLock Data'),
    (56, 'UnLock All Data')) AS v(id, name)
  WHERE NOT EXISTS (SELECT 1 FROM permissions);

-- The permission tree of the role dialogs: top groups (parentid 0) and the instrument's sub-groups,
-- as the role permissions overview sorts the permission ids; GxP permission names that are group
-- names (Instrument Control, Data Process, Data Analysis) select a group's permissions. Permissions
-- in no group (the seed's, or the defaults Permissions Management writes again) are filed by id.
INSERT INTO permissiongroup (id, groupName, parentid)
  SELECT * FROM (VALUES (1, 'Instrument Control', 0), (2, 'Data Process', 0), (3, 'Data Analysis', 0),
    (4, 'Tools', 0), (5, 'Advance', 0), (6, 'User and Role', 0), (7, 'Others', 0), (8, 'Tuning', 1),
    (9, 'Lock', 1), (10, 'Shimming', 1), (11, 'Temperature', 1), (12, 'Spin', 1), (13, 'He/N2', 1))
  WHERE NOT EXISTS (SELECT 1 FROM permissiongroup);

UPDATE permissions SET groupid = CASE WHEN id <= 3 THEN 8 WHEN id <= 6 THEN 9 WHEN id <= 13 THEN 10
    WHEN id <= 16 THEN 11 WHEN id <= 18 THEN 12 WHEN id <= 20 THEN 13 WHEN id = 21 THEN 1 WHEN id <= 31 THEN 2
    WHEN id <= 39 THEN 3 WHEN id = 40 THEN 7 WHEN id <= 48 THEN 4 WHEN id <= 52 THEN 6 WHEN id <= 54 THEN 5
    ELSE 7 END
  WHERE groupid IS NULL;

INSERT INTO role (id, roleName, roleDesc, gxpRole, permissions, createtime)
  SELECT v.id, v.roleName, '', '0', v.permissions, FORMATDATETIME(DATEADD(SECOND, v.n, LOCALTIMESTAMP), 'yyyy-MM-dd HH:mm:ss')
  FROM (VALUES
    (0, 'be5e8fc81dfe473ab27d36f44753a5e2', 'Administrator', '1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51,52,53,54,55,56'),
    (1, '3c3bafff6f2b4b7e9e62a52ee1c9679b', 'IT Administrator', ''),
    (2, '95df0d2bc9324ace91eef57577ad1a75', 'General', '')) AS v(n, id, roleName, permissions)
  WHERE NOT EXISTS (SELECT 1 FROM role);

-- The first account: admin, password admin (stored as its lower-case hex MD5, as UserUtils.getMD5Code
-- gives it), to be changed at the first login. Its data folder is <program folder>/data/Default,
-- as for an administrator the user dialog adds; the program folder is where this database lies,
-- <program folder>/system/data/database/data.
INSERT INTO user (id, realName, loginName, password, nmrfilePasswd, roleid, dataEncryption, groupId,
    updateTime, pwdErrorNum, isLocked, lockStartTime, initialUser, dataDir, dateDirExclusive,
    dirAccessRoles, osAccount, firstLoginUser)
  SELECT '3280c31ccc2f4789b065ba7e46cc8ab0', 'administrator', 'admin', '21232f297a57a5a743894a0e4a801fc3', '',
    'be5e8fc81dfe473ab27d36f44753a5e2', '0', '5d37f1208b36439d8dfc1a939821f099',
    FORMATDATETIME(LOCALTIMESTAMP, 'yyyy-MM-dd HH:mm:ss'), '0', '0', '', TRUE,
    REPLACE(LEFT(DATABASE_PATH(), LENGTH(DATABASE_PATH()) - LENGTH('/system/data/database/data')), '\', '/')
      || '/data/Default',
    FALSE, '', '', TRUE
  WHERE NOT EXISTS (SELECT 1 FROM user);

-- Its workspace, as the workspace dialog stores one: its data folder, listed and the last one used,
-- with "do not ask again" ticked, so the first account starts without the Workspace Launcher.
INSERT INTO wsurl (id, workSpaseUrl, userid)
  SELECT '0b6c1a2e4f3d4e5a9c8b7d6e5f4a3b21', dataDir, id FROM user
  WHERE id = '3280c31ccc2f4789b065ba7e46cc8ab0' AND NOT EXISTS (SELECT 1 FROM wsurl);

INSERT INTO wslasturl (id, workSpaceLastUrl, userid, useWorkSpaceLastUrl)
  SELECT '7e2d9f4c1b6a4c3e8d5f2a1b9c8e7d63', dataDir, id, 'true' FROM user
  WHERE id = '3280c31ccc2f4789b065ba7e46cc8ab0' AND NOT EXISTS (SELECT 1 FROM wslasturl);

-- The instrument password, kept as plain text as the code compares and changes it.
INSERT INTO nmrpwd (id, nmrpwd)
  SELECT '1', 'admin'
  WHERE NOT EXISTS (SELECT 1 FROM nmrpwd);
