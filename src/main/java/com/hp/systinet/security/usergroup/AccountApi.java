package com.hp.systinet.security.usergroup;

import com.hp.systinet.um.account.LocalizedAccountException;

import org.systinet.uddi.InvalidParameterException;
import org.systinet.uddi.account.struct.UserAccount;

/**
 * Access to the user accounts of the account store.
 */
public interface AccountApi {

    /**
     * @return the account of the login name
     * @throws LocalizedAccountException when there is no account for the login name
     */
    UserAccount getUserAccount(String loginName) throws LocalizedAccountException;

    /**
     * Stores the changed account.
     *
     * @throws LocalizedAccountException when the account cannot be saved
     * @throws InvalidParameterException when the account holds an invalid value
     */
    void saveUserAccount(UserAccount account) throws LocalizedAccountException, InvalidParameterException;
}
