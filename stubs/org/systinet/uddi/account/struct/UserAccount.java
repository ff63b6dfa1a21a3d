// Stand-in for org.systinet.uddi.account.struct.UserAccount of the Systinet UDDI registry's account store
// (outside this program).
package org.systinet.uddi.account.struct;

import java.io.Serializable;

/**
 * A user account of the UDDI registry.
 */
public class UserAccount implements Serializable {
    private static final long serialVersionUID = -2190347722052117532L;

    private String loginName;
    private String fullName;
    private String email;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
