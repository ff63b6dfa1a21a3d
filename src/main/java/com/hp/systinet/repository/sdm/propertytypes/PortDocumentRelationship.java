package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Relation to a document artifact that names a WSDL service port (service QName and port local name).
 */
public class PortDocumentRelationship extends DocumentRelationship {
    private static final long serialVersionUID = -6915213380254772919L;

    private String serviceLocalname;
    private String serviceNamespace;
    private String portLocalname;

    public PortDocumentRelationship(Uuid targetId) {
        super(targetId);
    }

    public String getServiceLocalname() {
        return serviceLocalname;
    }

    public void setServiceLocalname(String serviceLocalname) {
        this.serviceLocalname = serviceLocalname;
    }

    public String getServiceNamespace() {
        return serviceNamespace;
    }

    public void setServiceNamespace(String serviceNamespace) {
        this.serviceNamespace = serviceNamespace;
    }

    public String getPortLocalname() {
        return portLocalname;
    }

    public void setPortLocalname(String portLocalname) {
        this.portLocalname = portLocalname;
    }
}
