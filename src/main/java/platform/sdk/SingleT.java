/*
 * Keeps state for the whole package in static Vectors that act as stacks, with the newest entry
 * last, so every caller shares the same lists. removeObjects pops the entries for one header and
 * footer pair and points HandleLayout's zone id slots at whichever ids are then on top.
 */
package platform.sdk;

import android.util.Log;

import java.util.Vector;

public class SingleT {
	
	public static Vector vViews = new Vector();
	public static Vector vClickURL = new Vector();
	public static Vector vLogURL = new Vector();
	public static Vector vHandleLayouts = new Vector();
	public static Vector vHeaderZoneIds = new Vector();
	public static Vector vFooterZoneIds = new Vector();
	
	static String strSingleTClickURL="";
	static String strSingleTLogURL="";
	static String strSingleTImagePath="";
	public static int iCheck = 0;
	
	public static final String TAG="ST";
	public static final String TAG1="R-Obj";
	
	/**
	 * Creates an instance and drops it; all state is static, so the instance holds nothing.
	 */
	public static void callOnce(){
		
		new SingleT();
	}
	
	public static void setValue(int ii){
		iCheck = ii;
	}
	
	/**
	 * Undoes the latest layout pair: it drops the last context and the last header and footer zone
	 * ids, resets strZoneIDArr from the ids that remain, and takes each given layout out of
	 * vHandleLayouts.
	 */
	public static void removeObjects(HandleLayout hlHeader, HandleLayout hlFooter) {
		
		
		try {
			ExploringDBForBanners.iThreadWaitingTime = 0;
			
			if(HandleLayout.vContexts.size()>0)
				HandleLayout.vContexts.remove(HandleLayout.vContexts.size()-1);
			
			if(vHeaderZoneIds.size()>0)
				vHeaderZoneIds.remove(vHeaderZoneIds.size()-1);
			if(vFooterZoneIds.size()>0)
				vFooterZoneIds.remove(vFooterZoneIds.size()-1);
		
			// For example, header ids [7, 9] become [7] and slot 0 becomes "7"; if the stack is
			// empty, slot 0 is set to an empty string.
			if(vHeaderZoneIds.size()>0)
				HandleLayout.strZoneIDArr[0] = vHeaderZoneIds.get(vHeaderZoneIds.size()-1)+"";
			else
				HandleLayout.strZoneIDArr[0]="";
			
			if(vFooterZoneIds.size()>0)
				HandleLayout.strZoneIDArr[1] = vFooterZoneIds.get(vFooterZoneIds.size()-1)+"";
			else
				HandleLayout.strZoneIDArr[1]="";
			
			// An error in here is logged on its own, after the zone ids have already been updated.
			try {
				
				int iChildCount = 0;
				
				// Layouts are matched by identity; a matched layout that held children also pops
				// the last click URL, log URL and view, so those stacks shrink only for layouts
				// with children.
				if(hlFooter != null) {
					
					for(int i=0; i<vHandleLayouts.size(); i++) {
						if(hlFooter == vHandleLayouts.get(i)){
							
							iChildCount = ((HandleLayout)vHandleLayouts.get(i)).getChildCount();
							vHandleLayouts.remove(i);
							
							if(iChildCount > 0) {
								
								if(vClickURL.size()>0)
									vClickURL.remove(vClickURL.size()-1);
								if(vLogURL.size()>0)
									vLogURL.remove(vLogURL.size()-1);
								
								if(vViews.size()>0)
									vViews.remove(vViews.size()-1);
							}
						}
					}
				}
				
				if(hlHeader != null) {
					
					for(int i=0; i<vHandleLayouts.size(); i++) {
						if(hlHeader == vHandleLayouts.get(i)){
							
							iChildCount = ((HandleLayout)vHandleLayouts.get(i)).getChildCount();
							vHandleLayouts.remove(i);
							
							if(iChildCount > 0) {
								
								if(vClickURL.size()>0)
									vClickURL.remove(vClickURL.size()-1);
								if(vLogURL.size()>0)
									vLogURL.remove(vLogURL.size()-1);
								
								if(vViews.size()>0)
									vViews.remove(vViews.size()-1);
							}
						}
					}
				}
			}
			catch(Exception ex) {
				Log.i(TAG, "R-Obj Error is = "+ex.toString());
			}
		}
		catch(Exception ex) {
			Log.i(TAG, "R-Obj Error(outer catch) is = "+ex.toString());
		}
	}
}
