/*
 * Walks one browser session through the login cycle. The root redirects to login.html, and a wrong
 * password is sent back there. The right password answers 302 to the main page with the user name
 * and a slot number in the query, and explist.json then loads. After logout.do the same request is
 * redirected to the timeout page.
 */
package com.solrotra.nmr.automation.webserver;

import static org.junit.jupiter.api.Assertions.*;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Web login and logout (/experiment/login.do, /experiment/logout.do) against the automation users. */
class LoginTest {

	@BeforeAll
	static void setUp() throws Exception {
		WebEnv.init();
	}

	@Test
	void loginOpensMainPageAndLogoutEndsTheSession() throws Exception {
		HttpClient browser = WebEnv.browser();
		assertTrue(WebEnv.get(browser, "/").headers().firstValue("Location").get().endsWith("/login.html"));
		assertTrue(WebEnv.get(browser, "/login.html").body().contains("/experiment/login.do"));
		// The stylesheet loads with status 200 before any login, so static files need no session.
		assertEquals(200, WebEnv.get(browser, "/css/page.css").statusCode());
		HttpResponse<String> wrong = WebEnv.post(browser, "/experiment/login.do", "username=admin&password=nope");
		assertTrue(wrong.headers().firstValue("Location").get().contains("/login.html"));

		HttpResponse<String> login = WebEnv.post(browser, "/experiment/login.do", "username=admin&password=admin");
		// 302 is the redirect status; its Location carries the user name as param and slotnum=1.
		assertEquals(302, login.statusCode());
		assertTrue(login.headers().firstValue("Location").get().contains("/main.html?param=admin&slotnum=1"));
		assertEquals(200, WebEnv.get(browser, "/explist.json").statusCode());

		WebEnv.get(browser, "/experiment/logout.do");
		assertTrue(WebEnv.get(browser, "/explist.json").headers().firstValue("Location").get().endsWith("/loginTimout.html"));
	}
}
