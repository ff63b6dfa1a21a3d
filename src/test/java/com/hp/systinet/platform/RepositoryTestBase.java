package com.hp.systinet.platform;

import com.hp.systinet.platform.example.RepositoryExample;
import com.hp.systinet.platform.impl.RepositoryServiceImpl;
import com.hp.systinet.platform.sdm.structures.impl.ArtifactDataImpl;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.auth.SecurityContextImpl;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJPrecedenceInformation;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the repository context once per test class, on a fresh in-memory database, and starts behind the licence
 * check; each test begins logged in as the administrator.
 */
public abstract class RepositoryTestBase {

    protected static ClassPathXmlApplicationContext context;
    protected static RepositoryServiceImpl repository;

    @BeforeAll
    static void startContext() {
        context = new ClassPathXmlApplicationContext(RepositoryExample.CONTEXT);
        repository = behindLicenceCheck(context);
    }

    @AfterAll
    static void stopContext() {
        SecurityContext.setCurrent(null);
        context.close();
    }

    @BeforeEach
    void loginAdmin() {
        login("admin", true, "administrators");
    }

    /**
     * Starts behind the licence check: returns the repository service with every advice of its bean (transactions,
     * ...) except the licence check, and points every bean that calls back into the repository service at it, as the
     * platform would once the licence is in force.
     */
    private static RepositoryServiceImpl behindLicenceCheck(ClassPathXmlApplicationContext context) {
        Advised checked = (Advised) context.getBean("repositoryService");
        ProxyFactory factory = new ProxyFactory();
        factory.setTargetSource(checked.getTargetSource());
        factory.setProxyTargetClass(true);
        for (Advisor advisor : checked.getAdvisors()) {
            if (!(advisor instanceof AspectJPrecedenceInformation)
                    || !"lmCheckerAspect".equals(((AspectJPrecedenceInformation) advisor).getAspectName())) {
                factory.addAdvisor(advisor);
            }
        }
        RepositoryServiceImpl behind = (RepositoryServiceImpl) factory.getProxy();
        for (String name : context.getBeanDefinitionNames()) {
            Object bean = context.getBean(name);
            Object beanTarget = AopProxyUtils.getSingletonTarget(bean);
            BeanWrapper wrapper = new BeanWrapperImpl(beanTarget != null ? beanTarget : bean);
            for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
                if (pd.getWriteMethod() != null && pd.getPropertyType().isInterface()
                        && pd.getPropertyType().isAssignableFrom(RepositoryService.class)) {
                    wrapper.setPropertyValue(pd.getName(), behind);
                }
            }
        }
        return behind;
    }

    /**
     * Sets the current user as the platform's login does.
     */
    protected static SecurityContextImpl login(String name, boolean admin, String... groups) {
        SecurityContextImpl ctx = new SecurityContextImpl();
        ctx.setName(name);
        ctx.setAdmin(admin);
        ctx.setWorkingDomainId("defaultDomain");
        ctx.setGroups(new HashSet<String>(Arrays.asList(groups)));
        if (admin) {
            Map<String, Set<String>> roles = new HashMap<String, Set<String>>();
            roles.put("topLevelDomain", Collections.singleton("DomainAdministrator"));
            roles.put("defaultDomain", Collections.singleton("DomainAdministrator"));
            ctx.setRoles(roles);
        }
        SecurityContext.setCurrent(ctx);
        return ctx;
    }

    protected static <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    protected static ArtifactBase newArtifact(String sdmName, String name) {
        ArtifactBase artifact = bean(ArtifactFactory.class).newArtifact(sdmName);
        artifact.setProperty("name", new StringProperty(name));
        return artifact;
    }

    /**
     * Artifact data of the given content type holding the text.
     */
    protected static ArtifactData data(String contentType, String text) {
        ArtifactDataImpl data = new ArtifactDataImpl();
        data.setContentType(contentType);
        data.setInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return data;
    }
}
