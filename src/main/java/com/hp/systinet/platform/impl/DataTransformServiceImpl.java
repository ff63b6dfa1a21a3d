/*
 * Passes artifact data through a chain of transformer units, ordered by ascending priority, that
 * are interested in the artifact. The data is held either as a raw stream or as a parsed XmlObject
 * and converted between the two only when the next unit needs the other form. That way,
 * consecutive units of the same kind avoid reparsing. Units are sorted lazily on first use, and
 * parsing discards external entities.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.DataTransformService;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.TransformContext;
import com.hp.systinet.repository.transformer.StreamTransformerUnit;
import com.hp.systinet.repository.transformer.TransformerUnit;
import com.hp.systinet.repository.transformer.XmlTransformerUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.springframework.beans.factory.annotation.Autowired;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DataTransformServiceImpl implements DataTransformService {

  private static final Log log = LogFactory.getLog(DataTransformServiceImpl.class);

  /**
   * Starts empty because injection is optional. With no units, the input stream is returned
   * unchanged.
   */
  private List<TransformerUnit> transformerUnits = Collections.emptyList();
  /**
   * Cleared whenever a new list is injected, so the next transform sorts it again.
   */
  boolean transformerUnitsOrdered = false;

  /**
   * Orders transformer units by ascending priority.
   */
  private final static Comparator<TransformerUnit> transformerUnitComparator = new Comparator<TransformerUnit>() {
    public int compare(TransformerUnit o1, TransformerUnit o2) {
      return o1.getPriority() - o2.getPriority();
    }
  };

  public InputStream transformArtifactData(InputStream artifactData, ArtifactBase artifact, TransformContext transformContext) {
    Validate.notNull(artifactData);
    Validate.notNull(artifact);

    // At any point in the loop, exactly one of inStream and inXml is meant to hold the current
    // data. The other is null.
    List<TransformerUnit> transformers = getTransformerUnitsOrdered();
    XmlObject inXml = null;
    InputStream inStream = artifactData;
    if (transformContext == null) {
      transformContext = new TransformContext();  // transformers always get a non-null context
    }
    for (TransformerUnit transformer : transformers) {
      if (transformer.isInterested(artifact, transformContext)) {
        log.debug("invoking transformer " + transformer);

        if (transformer instanceof StreamTransformerUnit) {
          if (inStream == null) {
            inStream = xmlToStream(inXml);
            inXml = null;
          }
          inStream = ((StreamTransformerUnit)transformer).transform(inStream, artifact, transformContext);
        } else if (transformer instanceof XmlTransformerUnit) {
          XmlTransformerUnit xmlTransformer = ((XmlTransformerUnit)transformer);
          // Parsing happens only on the first XML unit after stream-form data. If an ignorable
          // unit fails to parse, inXml stays null, the stream is kept and rewound, the unit is
          // skipped, and a later XML unit will try to parse again.
          if (inXml == null) {
            //can be null if there is a problem during xml parse
            inXml = streamToXml(inStream, !xmlTransformer.isIgnorableInCaseOfXmlParseProblem());
            if (inXml != null) {
              inStream = null; //if there is no exception during xml parsing we must reset inStream
            }
          }
          if (inXml != null) {
            inXml = xmlTransformer.transform(inXml, artifact, transformContext);
          }

        } else {
          // Units that are neither stream nor XML units stop the whole transform with a localized
          // error.
          throw new RepositoryException(new L10nRepository("transformer.kind.not.supported").arg(transformer));
        }
      }
    }

    // When the chain ends in XML form, the result is serialized back to a stream for the caller.
    if (inStream == null) { // on demand conversion
      inStream = xmlToStream(inXml);
    }

    return inStream;
  }

  @Autowired(required = false)
  public void setOutTransformers(List<TransformerUnit> outTransformers) {
    this.transformerUnits = outTransformers;
    this.transformerUnitsOrdered = false;
  }

  /**
   * Synchronized, so concurrent first calls sort only once. The injected list is sorted in place
   * before being wrapped as unmodifiable. For example, priorities 10 and 5 run in the order 5,
   * then 10.
   */
  protected synchronized List<TransformerUnit> getTransformerUnitsOrdered() {
    if (!transformerUnitsOrdered) {
      Collections.sort(transformerUnits, transformerUnitComparator);
      transformerUnitsOrdered = true;
      transformerUnits = Collections.unmodifiableList(transformerUnits);
    }
    return transformerUnits;
  }

  private InputStream xmlToStream(XmlObject xmlObject) {
    Validate.notNull(xmlObject);
    return xmlObject.newInputStream();
  }

  /**
   * XML syntax errors either throw or, when the unit allows it, log a warning, rewind the stream
   * with reset and return null. A stream that cannot be reset, and any IO error while parsing,
   * both become a RepositoryException.
   */
  private XmlObject streamToXml(InputStream inStream, boolean throwExceptionInCaseOfXmlParseProblem) {
    Validate.notNull(inStream);
    try {
      XmlOptions options = new XmlOptions();
      // external entities and DTDs resolve to empty content
      options.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId) {
          return new InputSource(new StringReader(""));
        }
      });
      return XmlObject.Factory.parse(inStream, options);
    } catch (XmlException e) {
      if (throwExceptionInCaseOfXmlParseProblem) {
        throw new RepositoryException(new L10nRepository("xml.parse.syntax.problem"), e);
      } else {
        log.warn(new L10nRepository("xml.parse.syntax.problem"), e);
        try {
          inStream.reset();
        } catch (IOException e1) {
          throw new RepositoryException(new L10nRepository("stream.reset.error"), e1);
        }
        return null;
      }
    } catch (IOException e) {
      throw new RepositoryException(new L10nRepository("xml.parse.io.problem"), e);
    }

  }

}
