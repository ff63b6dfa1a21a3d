// Stand-in for the account store of the Systinet UDDI registry (outside this program): accounts are kept in memory
// and added by the caller.
package com.hp.systinet.security.usergroup.stub;

import com.hp.systinet.security.usergroup.AccountApi;
import com.hp.systinet.um.account.LocalizedAccountException;
import com.systinet.uddi.account.struct.UserAccountExt;

import java.util.HashMap;
import java.util.Map;

import org.systinet.uddi.InvalidParameterException;
import org.systinet.uddi.account.struct.UserAccount;

/**
 * Keeps user accounts in memory by login name; callers always get and store copies.
 */
public class InMemoryAccountApi implements AccountApi {
    private final Map<String, UserAccount> accounts = new HashMap<String, UserAccount>();

    /**
     * Adds (or replaces) the account of its login name.
     */
    public synchronized void addUserAccount(UserAccount account) {
        accounts.put(account.getLoginName(), new UserAccountExt(account));
    }

    public synchronized UserAccount getUserAccount(String loginName) throws LocalizedAccountException {
        UserAccount account = loginName == null ? null : accounts.get(loginName);
        if (account == null) {
            throw new LocalizedAccountException("Unknown login name: " + loginName);
        }
        return new UserAccountExt(account);
    }

    public synchronized void saveUserAccount(UserAccount account) throws LocalizedAccountException, InvalidParameterException {
        if (account == null || account.getLoginName() == null) {
            throw new InvalidParameterException("account with a login name required");
        }
        accounts.put(account.getLoginName(), new UserAccountExt(account));
    }
}
