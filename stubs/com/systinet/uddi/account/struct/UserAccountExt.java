// Stand-in for com.systinet.uddi.account.struct.UserAccountExt of the Systinet UDDI registry's account store
// (outside this program).
package com.systinet.uddi.account.struct;

import org.systinet.uddi.account.struct.UserAccount;

/**
 * The registry's extended user account; here only a copy of a {@link UserAccount}.
 */
public class UserAccountExt extends UserAccount {
    private static final long serialVersionUID = 3403361795932480406L;

    public UserAccountExt() {
    }

    public UserAccountExt(UserAccount src) {
        setLoginName(src.getLoginName());
        setFullName(src.getFullName());
        setEmail(src.getEmail());
    }
}
