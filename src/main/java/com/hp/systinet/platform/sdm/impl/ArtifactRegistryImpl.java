package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.exceptions.SdmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of the artifact types and properties of the SDM model, read from one XML model file on the classpath
 * (see the comment in the default file for its elements). The file is read lazily, at the first look-up, so the
 * bean needs no init method.
 */
public class ArtifactRegistryImpl implements ArtifactRegistry, PropertyRegistry {

    /** classpath location of the model file */
    private static final String MODEL_RESOURCE = "com/hp/systinet/platform/sdm/sdm-model.xml";

    private static final Log log = LogFactory.getLog(ArtifactRegistryImpl.class);

    private Map<String, ArtifactDescriptorImpl> types;

    private Map<String, PropertyDescriptor> propertiesByName;

    public ArtifactDescriptor getArtifactDescriptor(String artifactSdmName) {
        return types().get(artifactSdmName);
    }

    public List<ArtifactDescriptor> enumerateArtifactDescriptors() {
        return new ArrayList<ArtifactDescriptor>(types().values());
    }

    /**
     * @param propertyName global property name; the first type declaring the name wins
     * @return descriptor of the property, null if no type declares it
     */
    public PropertyDescriptor getPropertyDescriptor(String propertyName) {
        types();
        return propertiesByName.get(propertyName);
    }

    private synchronized Map<String, ArtifactDescriptorImpl> types() {
        if (types == null) {
            load();
        }
        return types;
    }

    private void load() {
        InputStream in = ArtifactRegistryImpl.class.getClassLoader().getResourceAsStream(MODEL_RESOURCE);
        if (in == null) {
            throw new SdmException(new L10nSdm("sdm_model_not_found").arg(MODEL_RESOURCE));
        }
        Map<String, ArtifactDescriptorImpl> newTypes = new LinkedHashMap<String, ArtifactDescriptorImpl>();
        Map<String, PropertyDescriptor> newProperties = new LinkedHashMap<String, PropertyDescriptor>();
        List<PropertyDescriptorImpl> allProperties = new ArrayList<PropertyDescriptorImpl>();
        try {
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                for (Element type : children(root, "type")) {
                    String name = attribute(type, "name");
                    String extendsName = attribute(type, "extends");
                    ArtifactDescriptorImpl extended = null;
                    if (extendsName != null) {
                        extended = newTypes.get(extendsName);
                        if (extended == null) {
                            throw new SdmException(new L10nSdm("sdm_model_unknown_super_type")
                                    .arg(MODEL_RESOURCE).arg(name).arg(extendsName));
                        }
                    }
                    List<PropertyDescriptor> own = new ArrayList<PropertyDescriptor>();
                    for (Element property : children(type, "property")) {
                        PropertyDescriptorImpl pd = newProperty(property);
                        own.add(pd);
                        allProperties.add(pd);
                        if (!newProperties.containsKey(pd.getPropertyName())) {
                            newProperties.put(pd.getPropertyName(), pd);
                        }
                    }
                    Map<String, String> annotations = new LinkedHashMap<String, String>();
                    for (Element annotation : children(type, "annotation")) {
                        annotations.put(attribute(annotation, "name"), attribute(annotation, "value"));
                    }
                    String className = attribute(type, "class");
                    Class<? extends AbstractArtifactBase> artifactClass = (className == null) ? ArtifactBaseImpl.class
                            : Class.forName(className).asSubclass(AbstractArtifactBase.class);
                    newTypes.put(name, new ArtifactDescriptorImpl(name, attribute(type, "model"),
                            "true".equals(attribute(type, "abstract")), attribute(type, "collection"), artifactClass,
                            annotations, extended, own));
                }
            } finally {
                in.close();
            }
        } catch (SdmException e) {
            throw e;
        } catch (Exception e) {
            throw new SdmException(new L10nSdm("sdm_model_unreadable").arg(MODEL_RESOURCE), e);
        }
        for (PropertyDescriptorImpl pd : allProperties) {
            if (pd.getInverseName() != null) {
                PropertyDescriptor inverse = newProperties.get(pd.getInverseName());
                if (inverse == null) {
                    throw new SdmException(new L10nSdm("sdm_model_unknown_inverse")
                            .arg(MODEL_RESOURCE).arg(pd.getPropertyName()).arg(pd.getInverseName()));
                }
                pd.setInversePropertyDescriptor(inverse);
            }
        }
        types = newTypes;
        propertiesByName = newProperties;
        if (log.isDebugEnabled()) {
            log.debug("SDM model " + MODEL_RESOURCE + " read: " + newTypes.keySet());
        }
    }

    private static PropertyDescriptorImpl newProperty(Element property) throws ClassNotFoundException {
        boolean required = "true".equals(attribute(property, "required"));
        boolean multiple = "true".equals(attribute(property, "multiple"));
        PropertyCardinality cardinality;
        if (multiple) {
            cardinality = required ? PropertyCardinality.REQUIRED_MULTIPLE : PropertyCardinality.OPTIONAL_MULTIPLE;
        } else {
            cardinality = required ? PropertyCardinality.REQUIRED : PropertyCardinality.OPTIONAL;
        }
        return new PropertyDescriptorImpl(attribute(property, "name"), Class.forName(attribute(property, "class")),
                cardinality, attribute(property, "relationship"), attribute(property, "inverse"),
                attribute(property, "taxonomyUri"), attribute(property, "default"));
    }

    private static List<Element> children(Element parent, String tagName) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(node.getNodeName())) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    /**
     * @return the attribute value, null when it is absent or empty
     */
    private static String attribute(Element element, String name) {
        String value = element.getAttribute(name);
        return (value.length() == 0) ? null : value;
    }
}
