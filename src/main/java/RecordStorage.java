import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class RecordStorage {

	private RecordStore store;
	public boolean opened = false;
	public int fallbackIndex = 0;
	
	public void write(int[] toSave) {
		try { 
			store = RecordStore.openRecordStore("stry", true);
			// Records are numbered from 1, so value i-1 goes to record i; record i is appended only
			// while the store does not hold it yet, else overwritten.
			for (int i=1; i<=toSave.length; i++) {
				ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		    	DataOutputStream dataOutStream = new DataOutputStream(byteOutStream);
		    	dataOutStream.writeInt(toSave[i-1]);
		    	byte[] data = byteOutStream.toByteArray();
		    	if (store.getNumRecords() < i) store.addRecord(data, 0, data.length);
				else store.setRecord(i, data, 0, data.length);
				dataOutStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If opening failed, store may be null or left from an earlier call; any exception
				// here is only printed.
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public int read(int idx) {
		int value;
		try{
			store = RecordStore.openRecordStore("stry", false);
	        byte[] data = store.getRecord(idx);
	        DataInputStream dataInStream = new DataInputStream(new ByteArrayInputStream(data));
	        value = dataInStream.readInt();
	        dataInStream.close();
	        store.closeRecordStore();
	    }  
	    catch (Exception e) {
	    	// A store that opened is closed again; closing one that did not open throws, which is
	    	// ignored.
	    	try { store.closeRecordStore(); } catch (Exception notOpen) {}
	    	// On any failure the next default is taken in order, so callers must load indices in
	    	// the same order; a tenth failure throws an index exception.
	    	value = new int[] {0, 0, 0, 0, 0, 0, 0, 20, 20}[fallbackIndex++];
	    }
		return value;
	}

}
