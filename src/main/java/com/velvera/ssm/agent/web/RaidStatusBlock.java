/*
 * Renders a Wicket panel with one fieldset per monitored RAID adapter on host 0, showing the
 * adapter's virtual drives, physical drives and battery backup unit status. The outer list view
 * gets adapters through a detachable model that drops unmonitored ones. For each adapter it builds
 * nested list views whose own detachable models fetch drives for that adapter from the same DAO.
 * CSS classes come from ExitCodeEnum states. A per-adapter row counter, shared by the nested
 * views, sets the alternating "alt" style, so its entry must be reset before any drive row is
 * populated.
 */
package com.velvera.ssm.agent.web;

import com.velvera.ssm.dao.raid.IRaidControlDao;
import com.velvera.ssm.dao.raid.vo.AdapterBean;
import com.velvera.ssm.dao.raid.vo.PhysicalDeviceBean;
import com.velvera.ssm.dao.raid.vo.VirtualDriveBean;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.web.util.CssAppender;
import com.velvera.ssm.web.util.CssModifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.CompoundPropertyModel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.LoadableDetachableModel;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RaidStatusBlock extends Panel{
	static Logger logger = LoggerFactory.getLogger(RaidStatusBlock.class);
	
	private static final String CELL_CRITICAL = "cell_critical";
	private static final String CELL_WARNING  = "cell_warning";
	private static final String CELL_OK       = "cell_ok";
	private static final String CELL_UNKNOWM  = "cell_unknown";
	private static final long serialVersionUID = 1L;
	
	/**
	 * Host identifier passed to every DAO query in this panel; nothing here assigns a value other
	 * than 0.
	 */
	private static int HOST_ID = 0;
	
	@SpringBean(name = "raidControlDao")
    private IRaidControlDao mRaidDao;
	
	/**
	 * Reloads adapters from the DAO when the list is first read in a request, and drops them again
	 * when the model is detached.
	 */
	private IModel<List<AdapterBean>> mAdpaterModel = new LoadableDetachableModel<List<AdapterBean>>() {
        private static final long serialVersionUID = 1L;
 
        protected List<AdapterBean> load()
        {
        	List<AdapterBean> list = mRaidDao.getAdapters(HOST_ID);
            
        	// A null result becomes an empty list, so the list view renders no adapters instead of
        	// failing.
        	if (list == null){
        		return new ArrayList<AdapterBean>();
        	}
        	
            
            // Removal goes through the iterator to avoid ConcurrentModificationException, and it
            // edits the DAO's list in place, so that list must support remove.
            Iterator<AdapterBean> iter = list.iterator();
            
            //remove the adapters that are not monitored from the list
            while (iter.hasNext()){
            	AdapterBean adpater = iter.next();
            	if ( adpater.isMonitored() == false ){
            		    iter.remove();
            	 }
              }
            
            return list;
        }
    };
    
	
	private ListView<AdapterBean> mcRaidListView = new ListView<AdapterBean>("raidList",  mAdpaterModel) 
    {
		
		private static final long serialVersionUID = 1L;
		
		// Counts the virtual and physical drive rows already populated for each adapter. Both
		// nested lists share one entry, so the alternation carries on from VD rows into PD rows:
		// after 3 VDs the count is 3, and the first PD row gets no "alt".
		private Map<Integer,Integer> itemsCount = new HashMap<>();
		
		@Override
		protected void populateItem(final ListItem<AdapterBean> item)
        {  
			final AdapterBean adapter = item.getModelObject();
			
			// Must come before the nested views are built: increaseItemCount and isItemEven unbox
			// this entry and would throw NullPointerException if it were absent. Adapters with the
			// same ID share and reset one entry.
			itemsCount.put(adapter.getAdapterId(), 0);
			
			// With the compound model, the model-less productName and fwVersion labels read the
			// bean properties matching their component IDs.
			CompoundPropertyModel<AdapterBean> adapterModel = new CompoundPropertyModel<AdapterBean>(adapter);
			item.setModel(adapterModel);
			
			WebMarkupContainer fieldset = new WebMarkupContainer("fieldset");
			// The fieldset's CSS class is computed at render time from the adapter status,
			// lowercased in the English locale so that it does not depend on the server's locale.
			fieldset.add(new CssModifier(new IModel<String>(){
				private static final long serialVersionUID = 1L;
				public String getObject(){
					return ExitCodeEnum.valueOf(adapter.getStatus()).getFullName().toLowerCase(Locale.ENGLISH);
				}
			}));
			item.add(fieldset);     
			
			/*
			 * Adapter info
			 */
			Label adapterNum  = new Label ("adpaterNum", "RAID Adapter "+adapter.getAdapterId());
			fieldset.add(adapterNum);
			
			Label  productName = new Label ("productName");
			fieldset.add(productName);
			
			Label  fwVersion= new Label ("fwVersion");
			fieldset.add(fwVersion);
			
			// Each helper adds its own components to the same fieldset, using the counter entry
			// that was just reset.
			createVDComps(adapter, fieldset);
			createPDComps(adapter, fieldset);
			createBbuCComps(adapter, fieldset);
			
        }
		
		private void  createVDComps(final AdapterBean adapter,final WebMarkupContainer fieldset){
			
			ListView<VirtualDriveBean> vdList = new ListView<VirtualDriveBean>("vdList", new VirtualDriveModel(adapter)) {
		    	
				private static final long serialVersionUID = 1L;
			
				@Override
				protected void populateItem(final ListItem<VirtualDriveBean> aItem) {
					// Parity is checked before this row is counted, so the first, third and fifth
					// rows get "alt".
					if ( isItemEven(adapter.getAdapterId()) ){
						aItem.add(new CssAppender("alt"));
					}                                  
		    	
					final VirtualDriveBean vd = aItem.getModelObject();
			    	String state = vd.getState().toLowerCase(Locale.ENGLISH);

			    	// States are matched as lowercase substrings, checked in this order; any state
			    	// that matches none of them keeps OK. For example, "Partially Degraded"
			    	// becomes WARNING.
			    	ExitCodeEnum stateCode = ExitCodeEnum.OK;
			    	
			    	if (state.contains("optimal") ){
			    		stateCode = ExitCodeEnum.OK;
			    	}
			    	else if (state.contains("degrade") ){
			    		stateCode = ExitCodeEnum.WARNING;
			    	}
			    	else if (state.contains("offline")) {
			    		stateCode = ExitCodeEnum.CRITICAL;
			    	}
			    	
			    	//add vd name
			    	StringBuffer vdNameSB = new StringBuffer();
			    	vdNameSB.append("Virtual Drive ").append(vd.getVdId()).append(", ");
			    	vdNameSB.append(vd.getRaidLevel()).append(", ");
			    	vdNameSB.append(vd.getVdSize());
			    	
					final Label vdName  = new Label ("vdName", vdNameSB.toString());
					vdName.add(new CssAppender(stateCode.getFullName()));
					
					// The tooltip text is built lazily each time the title attribute is rendered.
					vdName.add(new AttributeModifier("title", new IModel<String>(){
						private static final long serialVersionUID = 1L;
						public String getObject(){
							
							StringBuffer sb  = new StringBuffer();
							sb.append("Target ID:");
							sb.append(vd.getTargetId()).append("\n");
							// RAID levels containing 00, 10, 50 or 60 are treated as spanned, so
							// for example "RAID10" labels the drive count as per span.
							if (vd.getRaidLevel().contains("00") ||
								vd.getRaidLevel().contains("10") ||
								vd.getRaidLevel().contains("50") ||
								vd.getRaidLevel().contains("60") ){
								sb.append("Number of Drives per span:");
							}
							else {
								sb.append("Number of Drives:");
							}
							
							sb.append(vd.getNumberOfDrives()).append("\n");
							
							sb.append("Raid Level:");
							sb.append(vd.getRaidLevel()).append("\n");
							
							sb.append("Size:");
							sb.append(vd.getVdSize()).append("\n");
							

							return sb.toString();
						}
					}));
					
					aItem.add(vdName);
					
					//set vd icon and status message
					Label vdStatus = new Label("vdStatus", vd.getState());
					// stateCode can only be OK, WARNING or CRITICAL here, and each maps to its own
					// cell class.
					switch (stateCode){
						case OK       : 
							vdStatus.add(new CssAppender(CELL_OK));
							break;
						case WARNING  : 
							vdStatus.add(new CssAppender(CELL_WARNING));
							break;
						case CRITICAL : 
							vdStatus.add(new CssAppender(CELL_CRITICAL));
							break;
						default:
							break;
					}
						
					aItem.add(vdStatus);
			    	// Counted after the row is built, so the next row sees the opposite parity.
			    	increaseItemCount(adapter.getAdapterId());
			    }
			};

			fieldset.add(vdList);
		}
		
		private void createPDComps(final AdapterBean adapter,final WebMarkupContainer fieldset){
			ListView<PhysicalDeviceBean> pdList = new ListView<PhysicalDeviceBean>("pdList", new PhysicalDeviceModel(adapter)) {
			    	
					private static final long serialVersionUID = 1L;
				
					@Override
					protected void populateItem(final ListItem<PhysicalDeviceBean> aItem) {
				    	
						if ( isItemEven(adapter.getAdapterId()) ){
							aItem.add(new CssAppender("alt"));
						}     
				    	

				    	final PhysicalDeviceBean pd = aItem.getModelObject();
				    	
				    	String pdNameStr = "Slot "+pd.getSlotNumber()+", "+pd.getRawSize();
				    	
				    	// Unlike the VD state, the device status is mapped directly through
				    	// ExitCodeEnum.valueOf instead of by substring matching.
				    	ExitCodeEnum pdStateCode = ExitCodeEnum.valueOf(pd.getStatus());
				    	
						Label pdName  = new Label ("pdName", pdNameStr);
						
						pdName.add( new CssAppender(pdStateCode.getFullName()));
						
						pdName.add(new AttributeModifier("title", new IModel<String>(){
							private static final long serialVersionUID = 1L;
							public String getObject(){
								StringBuffer sb  = new StringBuffer();
								sb.append("Slot:");
								sb.append(pd.getSlotNumber()).append("\n");
								sb.append("Inquiry Data :");
								sb.append(pd.getInquiryData()).append("\n");
								sb.append("Speed:");
								sb.append(pd.getDeviceSpeed()).append("\n");
								sb.append("Raw Size:");
								sb.append(pd.getRawSize()).append("\n");
								return sb.toString();
							}
						}));
						
						aItem.add(pdName);
						
						WebMarkupContainer portState = new WebMarkupContainer("portState");
						WebMarkupContainer firmwareState = new WebMarkupContainer("firmwareState");
						
						// The port cell is OK only when both ports report true; if either port is
						// down it is critical.
						portState.add(new CssAppender(pd.getPort0State() && pd.getPort1State()?CELL_OK:CELL_CRITICAL));
						
						// Any firmware status other than OK or WARNING, null included, leaves the
						// cell critical.
						String fwStatus = CELL_CRITICAL;
						
			    		if ( pd.getFWStatus() == ExitCodeEnum.OK ){
			    			fwStatus = CELL_OK;
			    		}
			    		else if ( pd.getFWStatus() == ExitCodeEnum.WARNING ){
			    			fwStatus = CELL_WARNING;
			    		}

						firmwareState.add(new CssAppender(fwStatus));
						
						Label portStateStr = new Label("portStateStr", pd.getPort0Status());
						String fwstateLabel = pd.getFirmwareState();
						
						// Rebuild and copyback states get the progress appended; for example
						// "Rebuild" with progress 42 shows "Rebuild (42% Completed)". The null
						// check guards the lowercasing.
						if ( fwstateLabel != null && 
								( fwstateLabel.toLowerCase(Locale.ENGLISH).contains("rebuild") ||
								  fwstateLabel.toLowerCase(Locale.ENGLISH).contains("copyback" )  ) ){
							fwstateLabel+=" ("+pd.getOperationProgress()+"% Completed)";
						}
						
						Label fwstate = new Label("fwstate", fwstateLabel);
						
						portState.add(portStateStr);
						firmwareState.add(fwstate);
						
						aItem.add(portState,firmwareState);
						increaseItemCount(adapter.getAdapterId());
				    }
				};

			fieldset.add(pdList);
			
		}
		
		private void createBbuCComps( final AdapterBean adapter,final WebMarkupContainer fieldset){
			
			// Visibility is evaluated at each render, but the children are still built. getBbu and
			// getBbuStatus are therefore read even for adapters whose BBU is not monitored.
			WebMarkupContainer bbuBlock = new WebMarkupContainer("bbuBlock"){
				
				private static final long serialVersionUID = 1L;
				
				@Override
				public boolean isVisible(){
					return adapter.isBBUMonitored();
				}
			};
			
			// Uses the counter value at the time this method runs, not after the drive rows.
			if (isItemEven(adapter.getAdapterId()) ){
				bbuBlock.add(new CssAppender("alt"));
			}
			
			fieldset.add(bbuBlock);
			
			boolean isBbuPresent = adapter.getBbu().toLowerCase(Locale.ENGLISH).contains("present");
			ExitCodeEnum bbuStatus = ExitCodeEnum.valueOf(adapter.getBbuStatus());
	    	
			logger.debug("adapter = {}, isBbuPresent = {}, bbuStatus = {}", adapter.getProductName(),isBbuPresent, bbuStatus.getFullName());
	    	
	    	WebMarkupContainer  bbuStatusInfo =  new WebMarkupContainer("bbuStatusInfo");
	    	
	    	bbuStatusInfo.add(new CssAppender(bbuStatus.getFullName()));
	    	
	    	// When the BBU text contains "present", the label shows the status name; otherwise it
	    	// shows the raw BBU text.
	    	Label bbuStatusInfoValue = new Label("bbuStatusInfoValue", isBbuPresent?bbuStatus.getFullName():adapter.getBbu());
	    	// Every status other than OK and CRITICAL, WARNING included, gets the unknown cell
	    	// class.
	    	switch (bbuStatus){
	    	case OK      : 
	    		bbuStatusInfoValue.add(new CssAppender(CELL_OK));
	    		break;
	    	case CRITICAL: 
	    		bbuStatusInfoValue.add(new CssAppender(CELL_CRITICAL));
	    		break;
	    	default : 
	    		bbuStatusInfoValue.add(new CssAppender(CELL_UNKNOWM));
	    		break;
	    	}
	    	
	    	
	    	bbuBlock.add(bbuStatusInfo, bbuStatusInfoValue);

			
		}
		
		// Unboxing requires that populateItem has already put an entry for this adapter ID.
		final void increaseItemCount(int aAdapterId){
			int itemCount = itemsCount.get(aAdapterId);
			itemCount++;
			itemsCount.put(aAdapterId, itemCount);
		}
		
		final boolean isItemEven(int aAdapterId){
			int itemCount = itemsCount.get(aAdapterId);
			return (itemCount % 2 == 0);
		}
    };
    
    
    /**
     * Only attaches the adapter list view; adapters and drives are queried when the panel renders.
     */
    public RaidStatusBlock (String aId){
		super(aId);		
		add(mcRaidListView);
	}
	
	
	/**
	 * Copies the DAO result into a fresh list, so a null result renders as no rows. As an inner
	 * class it uses the enclosing panel's injected DAO.
	 */
	class  VirtualDriveModel extends LoadableDetachableModel<List<VirtualDriveBean>>
    {
		private static final long serialVersionUID = 1L;
		 AdapterBean adapter;
		 
		 public VirtualDriveModel(AdapterBean aAdapterBean){
			 this.adapter = aAdapterBean;
		 }
		 
       public List<VirtualDriveBean> load(){
    	   List<VirtualDriveBean> vdList = new ArrayList<VirtualDriveBean>();
    	   int adapterId = adapter.getAdapterId();
    	   List<VirtualDriveBean> vds = mRaidDao.getVirtualDrives(HOST_ID,  adapterId);
		   if (vds != null){
		   		vdList.addAll(vds);
		   }  	
		  return vdList;
       }
    };
    
    /**
     * Follows the same pattern for physical devices, logging the count only when the DAO returns a
     * list.
     */
    class  PhysicalDeviceModel extends LoadableDetachableModel<List<PhysicalDeviceBean>>
    {
		private static final long serialVersionUID = 1L;
		
		AdapterBean adapter;
		 public PhysicalDeviceModel(AdapterBean aAdapterBean){
			 this.adapter = aAdapterBean;
		 }
		 
       public List<PhysicalDeviceBean> load(){
    	   List<PhysicalDeviceBean> pdList = new ArrayList<PhysicalDeviceBean>();
    	   
      	   int adapterId = adapter.getAdapterId();
       	   List<PhysicalDeviceBean> pds = mRaidDao.getAllPhyDevices(HOST_ID,adapterId);
       	   
       	   if (pds != null){
       			logger.debug("Physical drive size={}", pds.size());
       	   		pdList.addAll(pds);
       	   }
       	   
       	   return pdList;
       }
    };
}
