package com.hp.systinet.repository.domain.service.impl;

import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * {@link DomainService} over the domain tree of the settings file <code>domains.properties</code> on the class
 * path: one line <code>&lt;domainId&gt;.parent=&lt;parent domain id&gt;</code> per domain, the top level domain
 * with an empty parent.
 */
public class DomainServiceImpl implements DomainService {

    private static final String SETTINGS = "domains.properties";
    private static final String PARENT_SUFFIX = ".parent";

    private final Map<String, Domain> domains = new TreeMap<String, Domain>();

    public DomainServiceImpl() {
        Properties settings = new Properties();
        InputStream in = DomainServiceImpl.class.getClassLoader().getResourceAsStream(SETTINGS);
        try {
            if (in == null) {
                throw new FileNotFoundException(SETTINGS);
            }
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String key : settings.stringPropertyNames()) {
            if (key.endsWith(PARENT_SUFFIX)) {
                String id = key.substring(0, key.length() - PARENT_SUFFIX.length());
                String parent = settings.getProperty(key).trim();
                domains.put(id, new DomainImpl(id, parent.length() == 0 ? null : parent));
            }
        }
    }

    public List<Domain> getParentDomains(String domainId) {
        List<Domain> parents = new ArrayList<Domain>();
        Domain domain = getDomain(domainId);
        while (domain != null) {
            domain = getDomain(domain.getParentDomainId());
            if (domain != null) {
                parents.add(domain);
            }
        }
        return parents;
    }

    public List<Domain> getChildDomainsDeep(String domainId) {
        List<Domain> children = new ArrayList<Domain>();
        for (Domain domain : domains.values()) {
            if (domain.getParentDomainId() != null && domain.getParentDomainId().equals(domainId)) {
                children.add(domain);
                children.addAll(getChildDomainsDeep(domain.getDomainId()));
            }
        }
        return children;
    }

    public Domain getDomain(String domainId) {
        return domainId == null ? null : domains.get(domainId);
    }
}
