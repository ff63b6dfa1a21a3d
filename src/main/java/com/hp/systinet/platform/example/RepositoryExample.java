package com.hp.systinet.platform.example;

import com.hp.systinet.license.LicenseException;
import com.hp.systinet.platform.events.impl.EventListenerManagerImpl;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.auth.SecurityContextImpl;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Does the platform's part for the repository service: loads the context, sets the current user and calls the
 * service, printing what comes back. The repository service bean is licence-checked and the licence manager
 * stand-in always refuses, so the call ends in the licence refusal.
 */
public class RepositoryExample {

    public static final String CONTEXT = "repository-context.xml";

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT);
        try {
            EventListenerManagerImpl manager = context.getBean(EventListenerManagerImpl.class);
            print(1, "context loaded with " + context.getBeanDefinitionCount() + " beans; listener chain for CREATE/PRE: "
                    + manager.getEventListenerChain(EventType.CREATE, EventPlacement.PRE).size() + " listeners");

            SecurityContextImpl user = new SecurityContextImpl();
            user.setName("admin");
            user.setAdmin(true);
            SecurityContext.setCurrent(user);
            try {
                context.getBean("repositoryService", RepositoryService.class).existsArtifact(new Uuid("no-such-uuid"));
                print(2, "licence check passed (unexpected)");
            } catch (LicenseException e) {
                print(2, "repositoryService refused: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
        } finally {
            context.close();
        }
    }

    private static void print(int job, String text) {
        System.out.println("[job " + job + "] " + text);
    }
}
