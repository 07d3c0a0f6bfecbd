package com.velvera.ssm.agent.update;

import com.velvera.ssm.agent.Bootstrap;
import com.velvera.ssm.agent.UpdateTypeEnum;
import com.velvera.ssm.agent.Version;
import com.velvera.ssm.common.io.FileUtil;
import com.velvera.ssm.exception.InternalErrorException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UpdateFileBuilder searches update file in the update folder
 * of the {@link UpdateContext}. <p>
 * 
 * Then one of the file will be selected to update. <p>
 * 
 * The related UpdateType value is 'VERSION_DATE', 'VERSION_BUILDNO' and 'FORCE'.
 **/
public class UpdateFileBuilder implements IUpdateBuilder {

    private static final String FAILED_TO_LIST_ALL_UPDATE_FILES = "Failed to list all update files.";
    private static Logger logger = LoggerFactory.getLogger(Bootstrap.class);
    private String mVersion = null;
    private UpdateContext mUpdateContext = null;

    public UpdateFileBuilder() {
        // The current revision is read once, here; every later build compares against this value.
        mVersion = Version.getCurrentRevision();
    }

    /**
     * Update file is searched in the update folder. <p>
     * 
     * If any update files are found, the latest one will be set into the 
     * mUpdateContext. </p>
     * 
     * In case of no update files were found, the value is NULL.
     */
    @Override
    public void build(UpdateContext aUpdateContext) {
        mUpdateContext = aUpdateContext;

        // update files
        File[] jarFiles = listAllUpdateFiles();
        // listFiles gives null when the update folder is not a directory or cannot be read, while
        // an empty folder gives an empty array and leads to a null update file instead.
        if (null == jarFiles) {
            throw new InternalErrorException(FAILED_TO_LIST_ALL_UPDATE_FILES);
        }

        Map<String, String> filters = checkBuildRevisions(jarFiles);
        mUpdateContext.setUpdateFile(sortLastestUpdateFile(filters));
        
    }

    /**
     * Find out all update files in the update folder. <p>
     * 
     * Creates the update folder if it does not exist. </p>
     */
    private File[] listAllUpdateFiles() {
        String updateFoler = mUpdateContext.getUpdateFolder();

        // create folder, if not exsits
        FileUtil.createFolder(updateFoler);

        // find zip update files
        File rootFolder = new File(updateFoler);
        File[] jarFiles = rootFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Matching is case-sensitive: "SuperX.zip" qualifies, but "superX.zip" and
                // "SuperX.ZIP" do not.
                return f.getName().startsWith("Super")
                        && f.getName().endsWith(".zip");
            }
        });
        return jarFiles;
    }

    /**
     * Check all the Version date/buildno if greater than current build no.
     */
    private Map<String, String> checkBuildRevisions(File[] aJarFiles) {

        int currentBuildNo = new Version(mVersion).getBuildNo();
        String currentBuildDate = new Version(mVersion).getBuildDate();
        logger.debug("\ncurrentbuildNo = " + currentBuildNo);
        logger.debug("\ncurrentbuildDate = " + currentBuildDate);
        // check update file whether is latest
        Map<String, String> filteredFile = new LinkedHashMap<>();
        UpdateTypeEnum updateType = mUpdateContext.getUpdateType();
        for (File f : aJarFiles) {
            String version = null;
            try {
                // A zip whose version cannot be read leaves version null and is skipped without
                // failing the build.
                version = Version.getCurrentRevisionFromZip(f.getAbsolutePath());
            } catch (IOException ioe) {
                logger.debug("\nUnknown version in the zip file : " + f.getAbsolutePath());
            }
            if (null != version) {
                switch (updateType) {
                case VERSION_BUILDNO:
                    int buildNo = new Version(version).getBuildNo();
                    logger.debug("\nbuildNo = " + buildNo);
                    if (buildNo > currentBuildNo) {
                        // The key is the build number as text, so of two zips with the same number
                        // only the last one listed is kept.
                        filteredFile.put(String.valueOf(buildNo), f.getName());
                    }
                    break;
                case VERSION_DATE:
                    String buildDate = new Version(version).getBuildDate();
                    logger.debug("\nbuildDate = " + buildDate);
                    // Dates are compared as strings, so this follows time order only when both
                    // dates use the same fixed-width format.
                    if (buildDate.compareTo(currentBuildDate) > 0) {
                        filteredFile.put(buildDate, f.getName());
                    }
                    break;
                // FORCE takes every readable zip regardless of the current build, still keyed by
                // date, so the latest date wins.
                case FORCE:
                    buildDate = new Version(version).getBuildDate();
                    filteredFile.put(buildDate, f.getName());
                    break;
                default:
                    break;
                }
            }
        }

        logger.info("\nfind " + filteredFile.keySet().size() + " zip(s) are qualified");
        return filteredFile;
    }

    /**
     * Find the latest update file among the update files.
     * 
     * @param aFilteredFiles
     * @return the latest update file specified by updatetype
     */
    private String sortLastestUpdateFile(Map<String, String> aFilteredFiles) {
        for (Iterator<?> iterator = aFilteredFiles.keySet().iterator(); iterator.hasNext();) {
            logger.debug("\nfind " + iterator.next() + " qualified");
        }
        // An empty map yields null, which build stores as no update file.
        if (0 != aFilteredFiles.keySet().size()) {
            String[] builds = aFilteredFiles.keySet().toArray(new String[aFilteredFiles.keySet().size()]);
            // Build number keys sort numerically, other keys in string order, and the file under
            // the largest key is returned.
            if (UpdateTypeEnum.VERSION_BUILDNO == mUpdateContext.getUpdateType()) {
                Arrays.sort(builds, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
                    }
                });
            } else {
                Arrays.sort(builds);
            }
            String updatedBuildNo = builds[aFilteredFiles.keySet().size() - 1];
            return aFilteredFiles.get(updatedBuildNo);
        } else {
            return null;
        }
    }
}
