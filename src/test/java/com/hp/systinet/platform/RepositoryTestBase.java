package com.hp.systinet.platform;

import com.hp.systinet.platform.example.RepositoryExample;
import com.hp.systinet.platform.impl.RepositoryServiceImpl;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.security.auth.SecurityContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the repository context once per test class, on a fresh in-memory database, and starts behind the licence
 * check as the example does; each test begins logged in as the administrator.
 */
public abstract class RepositoryTestBase {

    protected static ClassPathXmlApplicationContext context;
    protected static RepositoryServiceImpl repository;

    @BeforeAll
    static void startContext() {
        context = new ClassPathXmlApplicationContext(RepositoryExample.CONTEXT);
        repository = RepositoryExample.behindLicenceCheck(context);
    }

    @AfterAll
    static void stopContext() {
        SecurityContext.setCurrent(null);
        context.close();
    }

    @BeforeEach
    void loginAdmin() {
        RepositoryExample.login("admin", true, "administrators");
    }

    protected static <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    protected static ArtifactBase newArtifact(String sdmName, String name) {
        ArtifactBase artifact = bean(ArtifactFactory.class).newArtifact(sdmName);
        artifact.setProperty("name", new StringProperty(name));
        return artifact;
    }

    protected static ArtifactData data(String contentType, String text) {
        return RepositoryExample.data(contentType, text);
    }
}
