-- Automation database (<data path>/automation/database/automation): sample-changer users, roles,
-- directories and settings. Run on every start; it creates what is missing only. Column order
-- matters where the code inserts without a column list (t_user, t_user_dir, t_user_config,
-- t_user_allowexp, t_global_config).
CREATE TABLE IF NOT EXISTS t_user (
  id VARCHAR PRIMARY KEY,
  name VARCHAR,
  password VARCHAR,
  roleid VARCHAR,
  groupName VARCHAR,
  groupId VARCHAR,
  dataEncryption VARCHAR,
  datapwd VARCHAR,
  updateTime VARCHAR,
  pwdErrorNum VARCHAR,
  isLocked VARCHAR,
  lockStartTime VARCHAR,
  phoneNum VARCHAR,
  realName VARCHAR,
  dataDir VARCHAR,
  email VARCHAR,
  publicInformation BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS t_role (
  id VARCHAR PRIMARY KEY,
  roleName VARCHAR,
  roleDesc VARCHAR,
  editParamsType VARCHAR,
  enablePerference BOOLEAN DEFAULT FALSE,
  enablePriority BOOLEAN DEFAULT FALSE,
  enableDelExps BOOLEAN DEFAULT FALSE,
  enableClearDone BOOLEAN DEFAULT FALSE,
  startAllExps BOOLEAN DEFAULT FALSE,
  stopAllExps BOOLEAN DEFAULT FALSE,
  enablePause BOOLEAN DEFAULT FALSE,
  enableAccountRecord BOOLEAN DEFAULT FALSE,
  defaultExp VARCHAR,
  defaultSolvent VARCHAR,
  allowExps VARCHAR,
  allowEditParams VARCHAR,
  enableOpenAllExps BOOLEAN DEFAULT FALSE,
  permissions VARCHAR
);

CREATE TABLE IF NOT EXISTS t_user_config (
  id VARCHAR PRIMARY KEY,
  userid VARCHAR,
  name VARCHAR,
  value VARCHAR
);

CREATE TABLE IF NOT EXISTS t_user_dir (
  id VARCHAR PRIMARY KEY,
  userid VARCHAR,
  customizeddir VARCHAR,
  timedir VARCHAR,
  slotdir VARCHAR,
  isdefault VARCHAR,
  groupdir VARCHAR,
  useLoginName VARCHAR
);

CREATE TABLE IF NOT EXISTS t_user_allowexp (
  id VARCHAR PRIMARY KEY,
  userid VARCHAR,
  exp VARCHAR
);

CREATE TABLE IF NOT EXISTS t_global_config (
  id VARCHAR PRIMARY KEY,
  name VARCHAR,
  value VARCHAR
);

CREATE TABLE IF NOT EXISTS t_permissions (
  id VARCHAR PRIMARY KEY,
  permissionName VARCHAR,
  description VARCHAR,
  createtime VARCHAR
);

CREATE TABLE IF NOT EXISTS t_parameter (
  id VARCHAR PRIMARY KEY,
  name VARCHAR,
  type VARCHAR,
  description VARCHAR
);

CREATE TABLE IF NOT EXISTS t_parameter_list (
  id VARCHAR PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS t_user_parameter (
  id VARCHAR PRIMARY KEY,
  userid VARCHAR,
  parameter VARCHAR
);

CREATE TABLE IF NOT EXISTS t_user_rootdir (
  id VARCHAR PRIMARY KEY,
  username VARCHAR,
  rootDir VARCHAR
);

CREATE TABLE IF NOT EXISTS autoprint (
  enable BOOLEAN,
  exportType VARCHAR,
  pointsAccuracy VARCHAR,
  lineWidth VARCHAR,
  lineWidth1 VARCHAR,
  lineWidth2 VARCHAR,
  dpi VARCHAR,
  imageColor VARCHAR
);

CREATE TABLE IF NOT EXISTS scriptinfo (
  id INT AUTO_INCREMENT PRIMARY KEY,
  enable BOOLEAN,
  executeAfter VARCHAR,
  scriptFile VARCHAR,
  saveDir VARCHAR,
  useExpName4PrintFileName BOOLEAN,
  customFormat4PrintName VARCHAR,
  useDate BOOLEAN,
  customString VARCHAR,
  useNum BOOLEAN
);

CREATE TABLE IF NOT EXISTS expuploadhistory (
  hid BIGINT AUTO_INCREMENT PRIMARY KEY,
  expcode VARCHAR,
  slot INT,
  status INT,
  user VARCHAR,
  createdate VARCHAR,
  directory VARCHAR,
  name VARCHAR,
  file VARCHAR,
  solvent VARCHAR,
  experiment VARCHAR,
  startdate VARCHAR,
  enddate VARCHAR,
  hostid VARCHAR,
  uploadstatus INT
);

-- The single auto-print row, with the defaults the settings page shows (auto print off).
INSERT INTO autoprint (enable, exportType, pointsAccuracy, lineWidth, lineWidth1, lineWidth2, dpi, imageColor)
  SELECT FALSE, 'PDF', '0.1', '0.5', '0.5', '0.5', '120', 'RGB'
  WHERE NOT EXISTS (SELECT 1 FROM autoprint);

-- The web server's address, port and login timeout and the default priority, with AutomationConfig's
-- defaults: their settings pages only update these rows.
INSERT INTO t_global_config (id, name, value)
  SELECT * FROM (VALUES ('server_ip', 'server_ip', '127.0.0.1'), ('server_port', 'server_port', '8081'),
    ('server_timeout', 'server_timeout', '1800'), ('default_priority', 'default_priority', '1')) v
  WHERE NOT EXISTS (SELECT 1 FROM t_global_config WHERE name = v.C2);

-- The automation administrator role (RolePermisConstants.ROLE_NAME_ADMIN) that the default automation
-- user gets, with the experiments the role dialog allows by default, and the permissions a role can be
-- given, in the order the role dialog lists them.
INSERT INTO t_role (id, roleName, roleDesc, editParamsType, enablePerference, enablePriority, enableDelExps,
  enableClearDone, startAllExps, stopAllExps, enablePause, enableAccountRecord, defaultExp, defaultSolvent,
  allowExps, allowEditParams, enableOpenAllExps, permissions)
  SELECT 'admin', 'admin', 'Administrator', 'All', TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, TRUE, 'PROTON1',
    'CDCl3', 'B11,C13PG32,C13PG1024,COSYGPQF,DEPT90,DEPT135,DIPSI2EAGP,F19,HETER2DJ,HMBCGPQF,HMQCETGP,HOMO2DJ,'
    || 'HSQCETGP,HSQCGPTP,HSQCGPTP_NUS20%,N15IG,NOESYEAGP,NOESYGPTP,P31PG,PROTON1,PROTON16,ROESYEAGP,Si29IG',
    '', TRUE, ''
  WHERE NOT EXISTS (SELECT 1 FROM t_role WHERE roleName = 'admin');
INSERT INTO t_permissions (id, permissionName, description, createtime)
  SELECT * FROM (VALUES ('p01', 'Perference', 'Perference', '2026-01-01 00:00:01'),
    ('p02', 'Parameter Edit', 'Parameter Edit', '2026-01-01 00:00:02'),
    ('p03', 'Priority', 'Priority', '2026-01-01 00:00:03'),
    ('p04', 'Accounting', 'Accounting', '2026-01-01 00:00:04'),
    ('p05', 'Delete', 'Delete', '2026-01-01 00:00:05'),
    ('p06', 'Pause', 'Pause', '2026-01-01 00:00:06'),
    ('p07', 'Clear Done', 'Clear Done', '2026-01-01 00:00:07'),
    ('p08', 'Copy', 'Copy', '2026-01-01 00:00:08'),
    ('p09', 'Stop All', 'Stop All', '2026-01-01 00:00:09'),
    ('p10', 'Exit', 'Exit', '2026-01-01 00:00:10'),
    ('p11', 'Scheduled Experiment', 'Scheduled Experiment', '2026-01-01 00:00:11'))
  WHERE NOT EXISTS (SELECT 1 FROM t_permissions);

-- The default automation user that AutomationDBUtil.addDefaultUser makes (admin, password admin, group
-- Default of the program's database, role admin), with the default directory and the (empty) parameter
-- list it then gets, so the web pages work before the first automation login in the program. Each
-- filled only while t_user is empty. Its data folder is <program folder>/data/Default/Automation; the
-- program folder is where this database lies, <program folder>/system/data/automation/database/automation.
INSERT INTO t_user_dir (id, userid, customizeddir, timedir, slotdir, isdefault, groupdir, useLoginName)
  SELECT 'af8739e4092d4455b96cac450f1f0dca', '29b26db28bab43ae9045ea201dfe47bd', '', '1', '0', 'true', '0', '0'
  WHERE NOT EXISTS (SELECT 1 FROM t_user);
INSERT INTO t_user_parameter (id, userid, parameter)
  SELECT '5dfd7ffadb1e48a39b25724126eea2b3', '29b26db28bab43ae9045ea201dfe47bd', ''
  WHERE NOT EXISTS (SELECT 1 FROM t_user);
INSERT INTO t_user (id, name, password, roleid, groupName, groupId, dataEncryption, datapwd, updateTime,
    pwdErrorNum, isLocked, lockStartTime, phoneNum, realName, dataDir, email, publicInformation)
  SELECT '29b26db28bab43ae9045ea201dfe47bd', 'admin', 'admin', 'admin', 'Default', '5d37f1208b36439d8dfc1a939821f099',
    '0', '', FORMATDATETIME(LOCALTIMESTAMP, 'yyyy-MM-dd HH:mm:ss'), '0', '0', '', '', 'administrator',
    REPLACE(LEFT(DATABASE_PATH(), LENGTH(DATABASE_PATH()) - LENGTH('/system/data/automation/database/automation')),
      '\', '/') || '/data/Default/Automation',
    '', TRUE
  WHERE NOT EXISTS (SELECT 1 FROM t_user);
