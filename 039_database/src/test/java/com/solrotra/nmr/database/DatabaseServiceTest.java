/*
 * Starts the database bundle once through its Activator with a stubbed OSGi context, captures the
 * INMRDataBase service it registers, and drives it with SQL against the Global, Automation and
 * ExpCatalog databases and against separate H2 files named by URL. All tests share one service and
 * one set of database files, so rows one test writes stay visible to the others, and each test
 * uses its own ids.
 */
package com.solrotra.nmr.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.common.constants.PermissionsConstants;
import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.database.H2.H2ConnManager;
import com.solrotra.nmr.database.H2.basic.BasicConfig;
import com.solrotra.nmr.database.H2.bean.automation.Directory;
import com.solrotra.nmr.database.H2.bean.login.Permissions;
import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.database.H2.bean.login.UserSecurity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The database service as the program starts it: the Activator opens the H2 databases under
 * <user.dir>/system/data of a fresh temporary directory and registers INMRDataBase.
 */
class DatabaseServiceTest {

	@TempDir
	static Path home;

	static INMRDataBase db;
	static String registeredAs;

	@BeforeAll
	static void startBundle() throws Exception {
		// Must precede Activator.start, because the databases are placed under user.dir; without
		// it they would land in the real working directory.
		System.setProperty("user.dir", home.toString());
		ServiceRegistration<?> registration = (ServiceRegistration<?>) Proxy.newProxyInstance(
				DatabaseServiceTest.class.getClassLoader(), new Class<?>[] { ServiceRegistration.class },
				(proxy, method, args) -> null);
		// Only registerService does anything: it records the class name and service object; any
		// other context call returns null.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(DatabaseServiceTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> {
					if (method.getName().equals("registerService")) {
						registeredAs = (String) args[0];
						db = (INMRDataBase) args[1];
						return registration;
					}
					return null;
				});
		new Activator().start(context);
	}

	@AfterAll
	static void stop() {
		// Closes the shared H2 connection so the database files are no longer held when the
		// temporary directory is removed.
		H2ConnManager.getInstance().closeConn();
	}

	@Test
	void serviceStoresUsersOfAGroup() {
		assertEquals(INMRDataBase.class.getName(), registeredAs);
		// The Activator must already have created this H2 store file under the temporary user.dir.
		assertTrue(new File(home.toFile(), "system/data/database/data.mv.db").isFile());

		// The group goes in first so the user row below has an existing group 'g1' to point at.
		assertTrue(db.executeSql("insert into usergroup (id, groupName, description) values ('g1' , 'Default', '')", "Global"));
		assertTrue(db.executeSql("insert into user (id,realName,loginName,password,nmrfilePasswd,roleid, dataencryption, groupid,updatetime,pwderrornum,islocked, lockstarttime, initialUser, dataDir, dateDirExclusive,"
				+ "dirAccessRoles, osAccount,firstLoginUser) values('u1','Ann','ann','md5','','r1','0','g1','2024-01-02 03:04:05','0','0','',false,'/data/Default',true,'','ann',false);", "Global"));

		// Table names match regardless of case ('User' and 'user' both work), and the result is
		// mapped into the login User bean named by its class name.
		User user = db.selectOne("select * from User where loginName='ann';", User.class.getName(), "Global");
		assertEquals("u1", user.getId());
		assertEquals("g1", user.getGroupId());
		assertEquals("/data/Default", user.getDataDir());
		assertTrue(user.isDateDirExclusive());
		assertFalse(user.isInitialUser());
		List<User> exclusive = db.selectList("select * from user where dateDirExclusive=true", User.class.getName(), "Global");
		assertEquals(1, exclusive.size());

		assertTrue(db.executeSql("update user set password='new',firstLoginUser=true where id='u1';", "Global"));
		User changed = db.selectOne("select * from user where id='u1';", User.class.getName(), "Global");
		assertEquals("new", changed.getPassword());
		assertTrue(changed.isFirstLoginUser());

		// The batch deletes the user's signature rows before the user itself, and afterwards
		// selectOne returns null for the missing row.
		assertTrue(db.executeBatchSql(new String[] { "delete from signature where userid ='u1'", "delete from user where id ='u1'" }, "Global"));
		assertNull(db.selectOne("select * from user where id='u1';", User.class.getName(), "Global"));
	}

	@Test
	void duplicateKeyAndMissingRowsAreReportedAsFalseOrNull() {
		assertTrue(db.executeSql("insert into role (id, roleName, roleDesc, gxpRole, permissions,createtime) values ('r9' , 'Operator', '', '', '1,2','2024-01-01 00:00:00');", "Global"));
		// Reusing key 'r9' fails: the service returns false instead of throwing.
		assertFalse(db.executeSql("insert into role (id, roleName, roleDesc, gxpRole, permissions,createtime) values ('r9' , 'Other', '', '', '','2024-01-01 00:00:00');", "Global"));
		// Statements that match no row also report false, so false does not by itself mean an
		// error.
		assertFalse(db.executeSql("update role set roleName='x' where id='none';", "Global"));
		assertFalse(db.executeSql("delete from role where id='none';", "Global"));
		assertNull(db.selectOne("select * from role where id='none'", com.solrotra.nmr.database.H2.bean.login.Role.class.getName(), "Global"));
		// A query on a missing table yields an empty list, not null or an exception.
		assertTrue(db.selectList("select * from no_such_table", User.class.getName(), "Global").isEmpty());
	}

	@Test
	void freshDatabaseHoldsTheDefaultPermissionsAndNewOnesGetTheNextId() {
		// A fresh Global database is seeded with PermissionsConstants.defaultPermissions in order,
		// ids starting at "1".
		List<Permissions> seeded = db.selectList("select * from permissions order by id asc", Permissions.class.getName(), "Global");
		assertEquals(Arrays.asList(PermissionsConstants.defaultPermissions),
				seeded.stream().map(Permissions::getPermissionName).collect(Collectors.toList()));
		assertEquals("1", seeded.get(0).getId());
		assertTrue(db.executeSql("insert into Permissions (permissionname,description, createtime) values ('Extra', '','2024-01-01 00:00:04');", "Global"));
		Permissions added = db.selectOne("select * from Permissions where permissionname='Extra'", Permissions.class.getName(), "Global");
		// The insert gives no id, so the next one is used: with, say, 10 default permissions the
		// new row gets "11".
		assertEquals(String.valueOf(PermissionsConstants.defaultPermissions.length + 1), added.getId());
	}

	@Test
	void freshDatabaseHoldsTheSettingsRowsTheCodeOnlyUpdates() {
		// The usersecurity row exists from the start and the code only updates it; here security
		// is off and pwdMaxDay holds "90" as text.
		UserSecurity security = db.selectOne("select * from usersecurity", UserSecurity.class.getName(), "Global");
		assertFalse(security.isEnable());
		assertEquals(90, Integer.parseInt(security.getPwdMaxDay()));
		// No where clause, so every usersecurity row changes; the call is true because at least
		// the seeded row does.
		assertTrue(db.executeSql("update usersecurity set enable ='true', pwdminlen ='8' ", "Global"));
		assertTrue(((UserSecurity) db.selectOne("select * from usersecurity", UserSecurity.class.getName(), "Global")).isEnable());
		// The ExpCatalog lastcategory row with id 1 and the Automation autoprint row also exist
		// from the start, since these updates would otherwise report false.
		assertTrue(db.executeSql("update lastcategory set categoryid='2' where id=1", "ExpCatalog"));
		assertTrue(db.executeSql("update autoprint set dpi = '600'", "Automation"));
		assertFalse(db.checkNMRPwd("secret"));
		assertTrue(db.checkNMRPwd("admin"));
	}

	@Test
	void automationRowsInsertedByPositionMapToTheirBeans() {
		// Values are given by position, with no column list, so their order must follow the t_user
		// columns; the fifth value 'Default' is read back as groupName.
		assertTrue(db.executeSql("INSERT INTO t_user VALUES ('a1', 'bob', 'pw', 'r1', 'Default', 'g1', '0', '', '2024-01-01 00:00:00', '0', '0', '', '123', 'Bob', '/data/Default/Automation','bob@example.com',true);", "Automation"));
		com.solrotra.nmr.database.H2.bean.automation.User bob = db.selectOne("select groupId,* from t_user where name='bob';",
				com.solrotra.nmr.database.H2.bean.automation.User.class.getName(), "Automation");
		assertEquals("Default", bob.getGroupName());
		assertEquals("/data/Default/Automation", bob.getDataDir());
		assertTrue(bob.isPublicInformation());

		assertTrue(db.executeSql("INSERT INTO t_user_dir values ('d1', 'a1', '', 1, 0,'true','0','0')", "Automation"));
		Directory dir = db.selectOne("select * from t_user_dir where userid='a1'", Directory.class.getName(), "Automation");
		assertEquals(1, Integer.parseInt(dir.getTimedir()));
		assertEquals("true", dir.getIsdefault());
		assertTrue(db.executeSql("UPDATE t_user_dir SET isdefault='false' WHERE userid='a1' and isdefault='true';", "Automation"));

		assertTrue(db.executeSql("insert into T_USER_CONFIG values('c1', 'a1', 'default_solvent', 'CDCl3')", "Automation"));
		assertTrue(db.executeSql("UPDATE t_user_config SET VALUE='D2O' WHERE USERID='a1' and NAME='default_solvent';", "Automation"));
		assertEquals("D2O", ((com.solrotra.nmr.database.H2.bean.automation.UserConfig) db.selectOne(
				"select * from t_user_config where userid='a1'",
				com.solrotra.nmr.database.H2.bean.automation.UserConfig.class.getName(), "Automation")).getValue());
	}

	@Test
	void basicConfigLoadsTheGlobalDataConversionRow() {
		// The row of type 'global' holds the settings the loader copies into the NmrGlobal
		// singleton.
		assertTrue(db.executeSql("insert into DATACONVERTCONF (id,isConvert2Varian,isUploadNMRData,isUploadVarianData,type,convertvarianpath,isConvert2Bruker,isUploadBrukerData,convertbrukerpath,userName) values('x1','true','false','false','global','/v', 'false', 'true', '/b','');", "Global"));
		new BasicConfig().initDataConvertConfig();
		NmrGlobal global = NmrGlobal.getInstance();
		assertTrue(global.isConvert2Varian());
		// Upload and convert flags are read separately: here upload is on and conversion off for
		// the same target.
		assertTrue(global.isUploadBruker());
		assertFalse(global.isConvert2Bruker());
		assertEquals("/v", global.getConvertVarianPath());
		assertEquals("/b", global.getConvertBrukerPath());
	}

	@Test
	void externalDatabaseConnectionAcceptsTheSameSql() {
		// A separate H2 database in the temporary 'other' directory, named by a JDBC URL rather
		// than one of the built-in names.
		String url = "jdbc:h2:" + home.resolve("other").toString() + "/data";
		// The create is expected to report false, yet the table exists afterwards, as the insert
		// and queries below show.
		assertFalse(db.executeExtSql("create table user (id varchar primary key, loginName varchar, value varchar)", "Global", url));
		assertTrue(db.executeExtSql("insert into user values ('e1', 'old', 'v')", "Global", url));
		List<User> users = db.selectListByExtDB("select * from user", User.class.getName(), "Global", url);
		assertEquals(1, users.size());
		assertNotNull(db.selectExtOne("select * from User where loginName='old'", User.class.getName(), "Global", url));
	}

	@Test
	void externalDatabaseConnectionFollowsTheUrl() {
		String first = "jdbc:h2:" + home.resolve("first").toString() + "/data";
		String second = "jdbc:h2:" + home.resolve("second").toString() + "/data";
		db.executeExtSql("create table user (id varchar primary key, loginName varchar, value varchar)", "Global", first);
		assertTrue(db.executeExtSql("insert into user values ('f1', 'first', 'v')", "Global", first));
		db.executeExtSql("create table user (id varchar primary key, loginName varchar, value varchar)", "Global", second);
		assertTrue(db.executeExtSql("insert into user values ('s1', 'second', 'v')", "Global", second));
		// Querying 'second' and then 'first' returns only that database's row each time, so the
		// service follows the URL of each call rather than keeping the first connection.
		List<User> users = db.selectListByExtDB("select * from user", User.class.getName(), "Global", second);
		assertEquals(List.of("second"), users.stream().map(User::getLoginName).collect(Collectors.toList()));
		users = db.selectListByExtDB("select * from user", User.class.getName(), "Global", first);
		assertEquals(List.of("first"), users.stream().map(User::getLoginName).collect(Collectors.toList()));
	}
}
