/*
 * Checks a username and password pair and returns whether login succeeds.
 */
package com.solrotra.nmr.automation.webserver.service;

public interface IAutoUserManager {

	boolean userLogin(String username, String password);

}
