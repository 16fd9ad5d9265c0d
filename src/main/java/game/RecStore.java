/*
 * Keeps a fixed set of strings and ints in one MIDP record store, with each value saved as the
 * text of its own record, and caches them in arrays. The constructor creates and seeds the records
 * on first use, then loads every cached value. The saveInt and saveString setters only change the
 * cache and set a dirty flag; save or closeRecStore later writes just the flagged records back.
 */
package game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecStore {
	public final static int iNofHiscores=0;
	public final static int iNofStrings=2;
	public final static int iNofInts=4;
	private final static String sName="mightswo";

	/**
	 * Record layout, counted from 1, is hiscore names, hiscore scores, strings, then ints; with no
	 * hiscores the strings are records 1 and 2 and the ints are records 3 to 6.
	 */
	private final static int iNofRecs=2*iNofHiscores+iNofStrings+iNofInts;
	public String[] sHiscore=new String[iNofHiscores];
	public int[] iHiscore=new int[iNofHiscores];
	
	
	

	private String[] sStrings=new String[iNofStrings];
	public int[] iInts=new int[iNofInts];
	private boolean[] bDirty;
	private RecordStore store=null;

	public RecStore() {
		try {
			store=RecordStore.openRecordStore(sName,true);
				if (store.getNumRecords()<iNofRecs) {

					
					byte[] data=new byte[] {48};
					for (int i=0;i<=iNofRecs;i++) 
						store.addRecord(data,0,data.length);
					for (int i=0;i<iNofHiscores;i++) 
						save(1+i,"AAA");
			}
		} catch (Exception e) {
		}
		int iRec=1;
		for (int i=0;i<iNofHiscores;i++) sHiscore[i]=sLoad(iRec++);
		for (int i=0;i<iNofHiscores;i++) iHiscore[i]=iLoad(iRec++);
		for (int i=0;i<iNofStrings;i++) sStrings[i]=sLoad(iRec++);
		for (int i=0;i<iNofInts;i++) iInts[i]=iLoad(iRec++);
		bDirty=new boolean[iNofRecs];
		for (int i=0;i<iNofRecs;i++) bDirty[i]=false;
	}
	public void saveInt(int iInt,int i) {
		iInts[iInt]=i;
		// Ints follow the strings in the dirty array, and dirty index k stands for record k+1.
		bDirty[iNofStrings+iInt]=true;
	}
		public void saveString(int iString,String s) {
		sStrings[iString]=s;
		bDirty[0+iString]=true;
	}

	private void save(int irec,String ssave) {
		byte b[]=ssave.getBytes();
		try {
			store.setRecord(irec,b,0,b.length);
		} catch (RecordStoreException e) {
		}
	}


	private String sLoad(int irec) {

		try {
			String sload="";
			byte data[]=store.getRecord(irec);
			if (data==null) return "0";
			// Each byte is widened to a char one at a time, so only single-byte text reads back as
			// it was written.
			for(int i=0;i<data.length;i++) sload+=(char)data[i];
			return sload;
		} catch (RecordStoreException e) {
			return null;
		}
	}


	int iLoad(int irec) {		
			return toint(sLoad(irec));
	}

	/**
	 * Reads unsigned decimal digits, e.g. "42" gives 4*10+2; a null from a failed read gives 0.
	 */
	private int toint(String s) {
		if (s==null) return 0;
		int i=0;
		for (int j=0;j<s.length();j++) {
			i*=10;
			i+=(s.charAt(j)-'0');
		}
		return i;
	}



	public void save() {
		int i;
		int irec=0;
		for (i=0;i<iNofHiscores;i++) {
			// The post-increment leaves irec one ahead of the dirty index, which makes it the
			// record id counted from 1.
			if (bDirty[irec++]) {
				save(irec,sHiscore[i]);
			}
		}
		for (i=0;i<iNofHiscores;i++) {
			if (bDirty[irec++]) {
				save(irec,""+iHiscore[i]);
			}
		}
		for (i=0;i<iNofStrings;i++) {
			if (bDirty[irec++]) {
				save(irec,sStrings[i]);
			}
		}
		for (i=0;i<iNofInts;i++) {
			if (bDirty[irec++]) {
				save(irec,""+iInts[i]);
			}
		}
		for (i=0;i<iNofRecs;i++) 
			bDirty[i]=false;
	}
	public void closeRecStore() {
		save();
		if (store==null) return;
		try {
			store.closeRecordStore();
			store=null;
			System.gc();
		} catch (Exception e) {
		}

	}
	public static void kill(String sname) {
		try {
			RecordStore.deleteRecordStore(sname);
		} catch (Exception e) {
		}
	}
}
