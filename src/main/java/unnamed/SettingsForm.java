/*
 * Shows editable server, user name and user info fields and persists them, together with a device
 * id, in a record store with one fixed record per value. Construction adds the fields and
 * commands. loadSettings then fills the fields from the store, or writes the current values as
 * fresh records when a record is missing. saveSettings writes the values back, and setDeviceId
 * stores a new id at once through it.
 */
package unnamed;

import JalbeRia.NetMIDlet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SettingsForm extends Form {

	private TextField userNameField=new TextField("User Name:","test",15,TextField.ANY);
	private TextField userInfoField=new TextField("User info:"," ",512,TextField.ANY);

	private TextField serverField=new TextField("SEREVER:","gameserver.example:5010",40,TextField.ANY);

	
	private static String recordStoreName="SetingsChequerWapPortal";

	
	/**
	 * These are the record ids of the four values. The rewrite in loadSettings adds records in
	 * this same order.
	 */
	private int serverRecordId=1;
	private int userNameRecordId=2;
	private int deviceIdRecordId=3;
	private int userInfoRecordId=4;
	
	/**
	 * This default is kept until loadSettings reads record 3 or setDeviceId replaces it.
	 */
	public String deviceId="00000000_0000_0000_0000_000000000000";

	public SettingsForm(){	
		super("Settings");
	
		append(this.serverField);
		append(this.userNameField);
		append(this.userInfoField);
		addCommand(NetMIDlet.backCommand);
		addCommand(CommandMenu.helpCommand);
		loadSettings();
	}

	public final void setDeviceId(String deviceId)
	{
		this.deviceId=deviceId;
		this.saveSettings();
	}

	public final String getServer()
	{
		return this.serverField.getString();
	}
	

	public final String getUserInfo()
	{
		return this.userInfoField.getString();
	}

	private void loadSettings(){
		RecordStore recordStore=null;

		try{
			// The store is created if absent. An empty store makes the first getRecord in
			// readRecords throw InvalidRecordIDException, which leads to the rewrite below.
			recordStore=RecordStore.openRecordStore(recordStoreName, true);			

			readRecords(recordStore);
			
		} 
		catch (InvalidRecordIDException e) {
		
			// store is new or incomplete: rewrite it with the current field values
			try {
				while(recordStore.getNumRecords()>0)
				{
					recordStore.deleteRecord(1);
				}
				
				// Records are added in the order server, user name, device id, user info, matching
				// the record id fields.
				recordStore.addRecord(serverField.getString().getBytes(), 0,serverField.getString().length() );
				recordStore.addRecord(userNameField.getString().getBytes(), 0,userNameField.getString().length());
				recordStore.addRecord(deviceId.getBytes(), 0,deviceId.length());
				recordStore.addRecord(userInfoField.getString().getBytes(), 0,userInfoField.getString().length());
				
			} catch (RecordStoreException e1) {
				 
			}

		} 
		catch (RecordStoreException e) {
		} finally {
			try {
				// Closed in finally, so the store is released on every path, including the rewrite
				// branch.
				if(recordStore!=null) recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}
	/**
	 * Bytes become strings with the platform default encoding, the same one getBytes uses when
	 * saving.
	 */
	private void readRecords(RecordStore recordStore) throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
		serverField.setString( new String(recordStore.getRecord(this.serverRecordId)));
		userNameField.setString( new String(recordStore.getRecord(this.userNameRecordId)));
		this.deviceId= new String(recordStore.getRecord(this.deviceIdRecordId));
		userInfoField.setString( new String(recordStore.getRecord(this.userInfoRecordId)));
	}

	public final void saveSettings()
	{
		RecordStore recordStore=null;
		try {
			// Opened without create, so if loadSettings could not make the store, the exception is
			// caught and nothing is saved.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);

			// Empty server and user name fields are skipped, which keeps their stored values.
			// Empty user info is stored as a single zero byte.
			if(this.serverField.getString().length()>0)
				recordStore.setRecord(this.serverRecordId, serverField.getString().getBytes(), 0,serverField.getString().getBytes().length );
			if(this.userNameField.getString().length()>0)
				recordStore.setRecord(this.userNameRecordId, userNameField.getString().getBytes(), 0,userNameField.getString().getBytes().length);
			// The device id is written every time, whatever its length.
			recordStore.setRecord(this.deviceIdRecordId, this.deviceId.getBytes(), 0,deviceId.length());
			if(this.userInfoField.getString().length()>0)
				recordStore.setRecord(this.userInfoRecordId, userInfoField.getString().getBytes(), 0,userInfoField.getString().getBytes().length);
			else
				recordStore.setRecord(this.userInfoRecordId, new byte[]{0}, 0,1);
			
		} catch (RecordStoreException e) {

		} finally {
			try {
				if(recordStore!=null) recordStore.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}

	}

}
