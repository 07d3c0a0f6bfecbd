/*
 * Resource reference with a fixed name scoped to this class, whose resource streams the minified
 * jQuery file for its version from the webjar path and serves it inline. Only the 3.5.1 instance
 * exists, shared through getV3_5_1; the private constructor prevents any other.
 */
package com.velvera.ssm.web.resource;

import java.net.URL;

import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.request.resource.ResourceStreamResource;
import org.apache.wicket.core.util.resource.UrlResourceStream;

/**
 * The jQuery library the web pages are written against, served from the jQuery webjar on the classpath.
 */
public class SSMJQueryResourceReference extends ResourceReference {

    private static final long serialVersionUID = 1L;

    private static final String WEBJAR_PATH = "META-INF/resources/webjars/jquery/%s/jquery.min.js";

    private static final SSMJQueryResourceReference V3_5_1 = new SSMJQueryResourceReference("3.5.1");

    private final String mVersion;

    private SSMJQueryResourceReference(String aVersion) {
        // Scope and name identify this reference to Wicket, so putting the version in the name
        // keeps each version's URL distinct.
        super(SSMJQueryResourceReference.class, "jquery-" + aVersion + ".min.js");
        mVersion = aVersion;
    }

    public static SSMJQueryResourceReference getV3_5_1() {
        return V3_5_1;
    }

    @Override
    public IResource getResource() {
        // The version fills %s, giving META-INF/resources/webjars/jquery/3.5.1/jquery.min.js. If
        // that file is not on the classpath, getResource returns null.
        URL url = SSMJQueryResourceReference.class.getClassLoader().getResource(String.format(WEBJAR_PATH, mVersion));
        ResourceStreamResource resource = new ResourceStreamResource(new UrlResourceStream(url));
        // INLINE lets the browser run the script instead of offering it as a download.
        resource.setContentDisposition(org.apache.wicket.request.resource.ContentDisposition.INLINE);
        return resource;
    }
}
