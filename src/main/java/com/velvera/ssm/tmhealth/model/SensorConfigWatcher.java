/*
 * Watches the motherboard object's config files in the config directory. When one is modified, it
 * rebuilds a motherboard object of the same name and copies each item's monitor setting and high
 * and low limits into the live object. The constructor registers the files and a listener, and
 * start() begins watching through the superclass. A per-file timestamp snapshot keeps repeated
 * modified events with an unchanged timestamp from reloading again.
 */
package com.velvera.ssm.tmhealth.model;

import com.velvera.ssm.common.directorywatcher.IResourceListener;
import com.velvera.ssm.common.directorywatcher.TypeEnum;
import com.velvera.ssm.common.directorywatcher.event.FileEvent;
import com.velvera.ssm.common.directorywatcher.internal.DirectoryWatcher;
import com.velvera.ssm.tmhealth.TMHealthConstants;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Monitoring dynamic configure change event, such as IPMIMonitor.ini and
 * superd.ini and so on.
 * </p>
 *
 */
public class SensorConfigWatcher extends DirectoryWatcher {
	static Logger logger = LoggerFactory.getLogger(MBObjectFactory.class);
	private static int interval = 3;
		
	public SensorConfigWatcher(final IMotherboardObject aMotherboardObject) throws IllegalArgumentException {
		super(TMHealthConstants.CONFIG_FULL_PATH, interval);
		
		List<File> configList = aMotherboardObject.getConfigList();
		
		logger.debug("Config size={}", configList.size());

		for (File file : configList) {
			logger.debug("Add {} to sensor config watcher.", file.getName());
			addWatch(file);
		}


		addListener(new IResourceListener() {
			
			// Maps file name to lastModified; stays empty until the first event that fires.
			private Map<String, Long> mTimestampSnapshot = new HashMap<String, Long>();

			// Records every watched file, not only the one that changed, so the next event
			// compares against a full baseline.
			private void refreshSnapshot() {
				for (File file : configList) {
					mTimestampSnapshot.put(file.getName(), file.lastModified());
				}
			}
			
			private boolean isFired(FileEvent aFileevent) {
				File file = aFileevent.getFile();

				logger.debug("sensor Config {} changed. Type={}", file.getName(), TypeEnum
						.valueOf(aFileevent.getType()));

				if (aFileevent.getType() != TypeEnum.MODIFIED.getValue()) {
					// Not interested

					return false;
				}

				// Initial status
				if (mTimestampSnapshot.isEmpty()) {

					// With no baseline yet, the first MODIFIED event always triggers a reload.
					return true;
				}

				// Check specified file's snapshot
				if (mTimestampSnapshot.containsKey(file.getName())) {

					long last = mTimestampSnapshot.get(file.getName());

					logger.debug("sensor config current={}, last={}",
							file.lastModified(), last);

					if (last != file.lastModified()) {

						return true;
					}
				}

				// A file missing from the snapshot, or one whose timestamp is unchanged, does not
				// trigger a reload.
				return false;
			}

			@Override
			public void fileChanged(FileEvent aFileevent) {
				
				if (!isFired(aFileevent)) {
					return;
				}
				
				// Update latest snapshot
				refreshSnapshot();

				try {
					synchronized (aMotherboardObject) {
						IMotherboardObject newMBObject = MBObjectFactory
								.create(IMotherboardObject.class
										.getClassLoader(),
										aMotherboardObject.getName(),
										false);

						for (IMonitorItemObject newMIObject : newMBObject
								.getMonitorItemObjects()) {
							String itemKey = newMIObject.getKey();

							// A key with no matching live item throws NullPointerException, which
							// the catch below logs; items copied before it keep their new values.
							IMonitorItemObject oldMIObject = Objects
									.requireNonNull(aMotherboardObject
											.getMonitorItemObject(itemKey),
											"Failed to get monitor item of "
													+ itemKey);

							oldMIObject.setMonitor(newMIObject.getMonitor());
							oldMIObject.setHighLimit(newMIObject.getHighLimit());
							oldMIObject.setLowLimit(newMIObject.getLowLimit());
						}
					}
				} catch (Exception e) {
					logger.error("Create motherboard object failed.", e);
				}
			}
		});
	}

	@Override
	public void start() {
		logger.debug("Start sensor config watcher.");
		
		super.start();
	}
}
