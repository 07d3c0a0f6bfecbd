/*
 * Answers Wicket string lookups from properties files on disk and loads each candidate file at
 * most once into a cache keyed by file base name. The component variant maps a component to its
 * page class, the class variant walks that class's superclasses, and lookup tries each locale
 * suffix before moving on to the next base name. A missing or unreadable file is cached as an
 * empty Properties, so later edits on disk are not seen after the first read.
 */
package com.velvera.ssm.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.wicket.Component;
import org.apache.wicket.Page;
import org.apache.wicket.resource.loader.IStringResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks strings up in the properties files of the folder {@code <path>/i18n}: first {@code <Class>_<locale>.properties}
 * up the class hierarchy, then {@code application_<locale>.properties}, from the most specific locale to none. It
 * lets a plugin folder replace the strings packed with the pages.
 */
public class I18nStringResourceLoader implements IStringResourceLoader {

    private static final Logger logger = LoggerFactory.getLogger(I18nStringResourceLoader.class);

    private final File mFolder;
    private final boolean mHasFolder;
    private final Map<String, Properties> mCache = new ConcurrentHashMap<>();

    public I18nStringResourceLoader(String aPath) {
        mFolder = new File(aPath, "i18n");
        // The folder is checked once, at construction. A folder created later is ignored, and
        // every lookup then returns null so other loaders get their turn.
        mHasFolder = mFolder.isDirectory();
    }

    @Override
    public String loadStringResource(Class<?> aClass, String aKey, Locale aLocale, String aStyle, String aVariation) {
        if (!mHasFolder) {
            return null;
        }
        // Stops before Object, so no Object files are searched. For a page extending
        // LocalizableBasePage, for example, the page's own files are tried first, then
        // LocalizableBasePage, then WebPage and on up the hierarchy.
        for (Class<?> c = aClass; c != null && c != Object.class; c = c.getSuperclass()) {
            String value = lookup(c.getSimpleName(), aKey, aLocale);
            if (value != null) {
                return value;
            }
        }
        // Application files come last, so a class-specific string always wins over a shared one.
        return lookup("application", aKey, aLocale);
    }

    @Override
    public String loadStringResource(Component aComponent, String aKey, Locale aLocale, String aStyle, String aVariation) {
        // A page is used as itself, and any other component uses its enclosing page. A component
        // not yet on a page falls back to its own class. A null component gives a null class,
        // which skips the hierarchy walk and reads only the application files.
        Page page = aComponent == null || aComponent instanceof Page ? (Page) aComponent : aComponent.findParent(Page.class);
        Class<?> clazz = page != null ? page.getClass() : aComponent == null ? null : aComponent.getClass();
        return loadStringResource(clazz, aKey, aLocale, aStyle, aVariation);
    }

    private String lookup(String aBaseName, String aKey, Locale aLocale) {
        // For Locale.TAIWAN the suffixes are "_zh_TW", "_zh" and "". A locale without a country
        // yields "_en_" first, which simply matches no file. The variant is never used.
        String[] suffixes = aLocale == null ? new String[] { "" } : new String[] {
                "_" + aLocale.getLanguage() + "_" + aLocale.getCountry(), "_" + aLocale.getLanguage(), "" };
        for (String suffix : suffixes) {
            String value = properties(aBaseName + suffix).getProperty(aKey);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private Properties properties(String aName) {
        // computeIfAbsent reads each file name at most once, even when requests arrive at the same
        // time.
        return mCache.computeIfAbsent(aName, name -> {
            Properties p = new Properties();
            File f = new File(mFolder, name + ".properties");
            if (f.isFile()) {
                try (InputStream in = new FileInputStream(f)) {
                    p.load(in);
                } catch (IOException e) {
                    // On a read error the empty or partly filled Properties is still cached and
                    // returned.
                    logger.warn("Cannot read {}", f, e);
                }
            }
            return p;
        });
    }
}
