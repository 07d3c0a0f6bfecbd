/*
 * Extends Jetty's web app class loader with a set of extra loaders registered through
 * addExtensionClassLoader. Classes and resource lists are looked up in those loaders first. A
 * single resource, by contrast, is looked up in the web app first and only then in the extensions.
 */
package com.velvera.ssm.agent.web.plugin;

import com.google.common.collect.Iterators;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.jetty.webapp.WebAppClassLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Web app class loader that also searches the registered extension class loaders
public class SD5WebClassLoader extends WebAppClassLoader
{
    /**
     * A concurrent set, so loaders can be added while lookups iterate; adding the same loader
     * twice has no effect, and iteration order is undefined, so when two extensions hold the same
     * name which one wins is not fixed.
     */
    private Set<ClassLoader> extensionClassLoaders = ConcurrentHashMap.newKeySet(); 
    
    private final static Logger logger = LoggerFactory.getLogger(SD5WebClassLoader.class);
    
    public SD5WebClassLoader(ClassLoader aParent, Context aContext)
        throws IOException
    {
        super(aParent, aContext);
    }

    public SD5WebClassLoader(Context aContext) throws IOException
    {
        super(aContext);
    }

    /**
     * Returns this so several registrations can be chained.
     */
    public SD5WebClassLoader addExtensionClassLoader(ClassLoader aClassLoader) {
        extensionClassLoaders.add(aClassLoader);
        return this;
    }
    
    @Override
    public Enumeration<URL> findResources(String aName) throws IOException
    {
        // Extension URLs come before the web app's own, and the two sequences are concatenated
        // lazily.
        Iterator<URL> iter1 = Iterators.forEnumeration(findExtensionResources(aName));
        Iterator<URL> iter2 = Iterators.forEnumeration(super.findResources(aName));
        
        return Iterators.asEnumeration(
            Iterators.concat(iter1, iter2)
        );

    }
    
    @Override
    public URL findResource(String aName)
    {
        // Here the web app wins; extensions are asked only when it finds nothing, and null is
        // returned when no loader has the resource.
        URL url = super.findResource(aName);
        if (url != null) {
            return url;
        }
        
        for (ClassLoader cl: extensionClassLoaders) {
            url = cl.getResource(aName);
            if (url != null) {
                return url;
            }
        }
        
        return url;
    }
    
    @Override
    protected Class<?> findClass(String aName) throws ClassNotFoundException
    {
        Class<?> c;
        // Each extension's loadClass also consults that loader's parents; a ClassNotFoundException
        // just moves on to the next loader, and the web app's own lookup runs only after all of
        // them fail.
        for (ClassLoader cl: extensionClassLoaders) {
            try{
                c = cl.loadClass(aName);
                if (c == null) {
                    continue;
                }
                return c;
            } catch(ClassNotFoundException e) {
            }
        }
        
        return super.findClass(aName);
    }
    
    /**
     * A loader whose getResources throws is logged and left out rather than failing the whole
     * search.
     */
    private Enumeration<URL> findExtensionResources(String aName) {
        List<Iterator<URL>> list = extensionClassLoaders.stream()
            .map( e -> {
                try {
                    return Iterators.forEnumeration(e.getResources(aName));
                } catch (IOException ex) {
                    logger.error("", ex);
                }
                
                return null;
            })
            .filter(e -> e != null)
            .collect(Collectors.toList())
            ;
        
        Iterator<URL> iter = Iterators.concat(list.iterator());
        
        return Iterators.asEnumeration(iter);
    }
    

}
