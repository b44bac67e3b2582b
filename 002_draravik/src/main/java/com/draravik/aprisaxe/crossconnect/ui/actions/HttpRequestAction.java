package com.draravik.aprisaxe.crossconnect.ui.actions;

import com.draravik.aprisaxe.crossconnect.io.CrossConnectWriter;
import com.draravik.aprisaxe.crossconnect.io.CrossConnectionException;
import com.draravik.aprisaxe.crossconnect.io.NewADPCMChipException;
import com.draravik.aprisaxe.crossconnect.model.CCTable;
import com.draravik.aprisaxe.crossconnect.model.connections.CrossConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.FourWireConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.HSSConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.InterfaceConnection;
import com.draravik.aprisaxe.crossconnect.model.connections.TwoWireConnection;
import com.draravik.aprisaxe.crossconnect.model.enums.AdpcmCompression;
import com.draravik.aprisaxe.crossconnect.model.enums.CardType;
import com.draravik.aprisaxe.crossconnect.model.enums.HSSClock;
import com.draravik.aprisaxe.crossconnect.model.enums.SlotNumber;
import com.draravik.aprisaxe.crossconnect.model.enums.UserGroup;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectCommandLine;
import com.draravik.aprisaxe.crossconnect.ui.CrossConnectModel;
import com.draravik.aprisaxe.crossconnect.ui.nodes.SlotNodeDetails;
import com.draravik.aprisaxe.crossconnect.ui.panels.GenericPasswordDialogPanel;
import com.draravik.aprisaxe.crossconnect.ui.tree.RadioViewModel;
import com.draravik.httpsnmp.HttpSnmpRequest;
import com.draravik.httpsnmp.SynchronousSender;
import com.draravik.snmp.Binding;
import com.draravik.snmp.SnmpErrorStatus;
import com.draravik.snmp.SnmpResponse;
import com.draravik.snmp.VariableBinding;
import com.draravik.utils.ResourceFactory;
import com.draravik.wbm.WBMLogin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This abstract class is to Http SNMP requests. It is designed
 * to ease the handling of common functionalities like adding listeners, handling
 * cancellations, using striping where necessary, and so on.
 *
 */
public abstract class HttpRequestAction extends AbstractAction implements Runnable, PropertyChangeListener {
    /**
     * An SNMP variable binding name that indicates that striping is implemented on the device.
     */
    public static final String STRIPING = "aprisaXEMotherboardExtendedModeCapable";

    /**
     * A value that indicates that a device can use striping.
     */
    public static final String CAN_STRIPE = "extModeYes";

    /**
     * A value that indicates that a device supports 50 MB ethernet.
     */
    public static final String SUPPORTS_50_MEG_ETHERNET = "ext50Mbps";

    /**
     * A binding value set to null which is a request for the monitor to return
     * the variable binding indicating whether striping is implemented on the radio.
     */
    private static final Binding STRIPE_STATUS = VariableBinding.createNullBinding(STRIPING);

    /**
     * A value that indicates that activation is in a particular state.
     * This value should be found in the MIB for a radio.
     */
    public static final String ACTIVATION = "aprisaXECCActivationStatus";

    /**
     * A value that indicates that activation is incomplete.
     * This value should be found in the MIB for a radio.
     */
    public static final String BUSY = "ccBusyActivating";

    /**
     * A value that indicates that activation has completed.
     * This value should be found in the MIB for a radio.
     */
    public static final String ACTIVATED = "ccActivated";

    /**
     * A value that indicates that activation has failed.
     * This value should be found in the MIB for a radio.
     */
    public static final String FAILED = "ccActivationFailed";

    /**
     * The default cancellation property name for a service.
     */
    public static final String HTTP_REQUEST_CANCELLED_PROPERTY = "httpRequestCancelled";

    /**
     * The minimum user group required for this action.  Defaults to
     * the read-write group; it can be changed by the constructor.
     */
    protected UserGroup minimumUserGroup;

    /**
     * Sender used for the SNMP requests.
     */
    SynchronousSender sender = null;

    /**
     * The frame on which this action is runing, and also where any and all
     * error messages will be posted.
     */
    private final JFrame frame;
    private final Cursor waitCursor;
    private final Cursor defaultCursor;

    /**
     * True if cancellation was requested.  This attribute must be controlled by
     * calls to synchronized methods.
     */
    private boolean cancelled = false;

    /**
     * The thread running this action.
     */
    private Thread theThread = null;
    private final PropertyChangeSupport propertySupport;
    private WBMLogin login;
	private WBMLogin remoteLogin;
	
	
	//Request reading the striping status of a radio
	private final HttpSnmpRequest stripeRequest;
    
    /**
     *	The model in which connections, radio cards, and the like are described.
     */
    final CrossConnectModel model;
    

    protected static final Logger LOGGER = Logger.getLogger(HttpRequestAction.class.getName());
    
	private static final String FXS_FPGA_HSC_NUM_OID = "aprisaXEFXSFPGAHSCNumber";
    private static final String FXO_FPGA_HSC_NUM_OID = "aprisaXEFXOFPGAHSCNumber";;
    private static final String QUAD4W_FPGA_HSC_NUM_OID = "aprisaXE4WireFPGAHSCNumber";;
	private static final int FXS_NEW_ADPCM_CHIP_HSC = 0x2;
	private static final int FXO_NEW_ADPCM_CHIP_HSC = 0x04;
	private static final int QUAD4W_NEW_ADPCM_CHIP_HSC = 0x04;
    
    private static final String HSS_EQUIPMENT_MODE_OID = "aprisaXEHSSEquipmentMode";
    private static final String HSS_NO_CABLE =  "noCable";
    private static final String HSS_DTE_MODE = "dteMode";
    private static final String HSS_DCE_MODE = "dceMode";
    
    public abstract GenericPasswordDialogPanel getDialogBox();


    abstract void performRequest();
    
    protected HttpRequestAction(final JFrame frame,final CrossConnectModel model) {
        this.frame=frame;
        this.model=model;

        //Limit global services by default
        minimumUserGroup = UserGroup.READ_WRITE_GROUP;

        // Built once and reused by useStriping and supports50MegEthernet for every query.
        stripeRequest = HttpSnmpRequest.createGetRequest();
        stripeRequest.addBinding(STRIPE_STATUS);

        waitCursor=new Cursor(Cursor.WAIT_CURSOR);
        defaultCursor=new Cursor(Cursor.DEFAULT_CURSOR);
        this.propertySupport = new PropertyChangeSupport(this);
    }


    /**
     * Creates an action that requires the given user group.
     * @param frame
     * @param model
     * @param minimumUserGroup the minimum user group required
     */
    protected HttpRequestAction(final JFrame frame, final CrossConnectModel model,  UserGroup minimumUserGroup) {
        // Runs the base constructor first, so the READ_WRITE_GROUP default is replaced here.
        this(frame, model);
        this.minimumUserGroup = minimumUserGroup;
    }
    
    /**
     * @param frame
     * @param model
     * @param isUpdateCall - ignored
     */
    protected HttpRequestAction(final JFrame frame, final CrossConnectModel model, final boolean isUpdateCall) {
        this(frame, model);
    }
    
    /**
     * @return The default cancel property name for an action to use.
     */
    public String getCancelPropertyName() {
        return HTTP_REQUEST_CANCELLED_PROPERTY;
    }

    /**
     * Add the specified listener for cancel notifications.
     * @param listener The event listener.
     */
    public final void addPropertyChangeListener(PropertyChangeListener listener){
        this.propertySupport.addPropertyChangeListener(listener);
    }
              
    /**
     * Remove the specified listener for cancel notifications.
     * @param listener The event listener.
     */
    public final void removePropertyChangeListener(PropertyChangeListener listener){
        this.propertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Notify listeners an event has occurred.
     * @param propertyName the name of the event.
     * @param success true if the operation succeeded.
     */
    public final void fireSuccess(String propertyName, boolean success){
        // Old and new values are always opposite Booleans. Because PropertyChangeSupport
        // suppresses events whose old and new values are equal, this guarantees that every call
        // reaches the listeners.
        this.propertySupport.firePropertyChange(propertyName, new Boolean(!success), new Boolean(success));
    }

    /**
     * Subclasses MAY implement an additional handler for any changes.
     */
    public void propertyChange(PropertyChangeEvent evt){

    }

    /**
     * A convenience method to determine whether striping is enabled
     * @return true if the local radio reports striping or 50 Mb ethernet support
     */
    protected boolean useStriping()
    {	            
        boolean stripe = false;
        
        try
        {
        	
            SnmpResponse response = this.sender.sendSynchRequest(stripeRequest, "127.0.0.1");
            if(response != null && response.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
            {
                Binding binding = response.getBinding(STRIPE_STATUS);
                // Either value enables striping. A radio reporting 50 Mbps ethernet also counts as
                // striping-capable.
                if((CAN_STRIPE.equals(binding.getValue())) || SUPPORTS_50_MEG_ETHERNET.equals(binding.getValue()))
                {
                    stripe = true;
                }
            }
        	
        }
        catch(Exception ex)
        {
            // Any failure is logged at FINE and treated as "no striping".
            LOGGER.fine("Could not read striping status, " + ex);
        }
        
        return stripe;
    }
    
    /**
     * A convenience method to see if a radio supports 50 megabit ethernet connections.
     * @param radioAddress radio ip address, can be local, remote, or internal.
     * @return boolean true if 50 meg ethernet is available
     */
    protected boolean supports50MegEthernet(final String radioAddress){
        
        boolean allowedToEnable = false;
       
        try    {
        	
            SnmpResponse response = this.sender.sendSynchRequest(this.stripeRequest, radioAddress);
            if(response != null && response.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
            {
                Binding binding = response.getBinding(STRIPE_STATUS);
               
                // Unlike useStriping, a radio that reports only extModeYes returns false here.
                if(SUPPORTS_50_MEG_ETHERNET.equals(binding.getValue()))
                {
                	allowedToEnable = true;
                }
            }
        	
        }
        catch(Exception ex){
            LOGGER.fine("Could not read 50 Mb ethernet status, " + ex);
        }
        
        return allowedToEnable; 
        
    }
    
    public final JFrame getFrame(){
        return this.frame;
    }
    
    public UserGroup getMinimumUserGroup(){
        return minimumUserGroup;
    }

    public void setSender(SynchronousSender sender) {
        this.sender = sender;
    }
    
    /**
     * Sets the name of the present action thus overriding the default.
     * @param actionName 
     */
    public final void setName(final String actionName) {
        LOGGER.fine("Setting action name : " + actionName);
        this.putValue(AbstractAction.NAME, actionName);
    }
    
    
    String getRemoteAddress()
    {
    	// Address accessors delegate to the model, so changes are visible to every action sharing
    	// it.
    	return model.getRemoteModel().getRadioAddress();
    }
    
    String getLocalAddress()
    {
    	return model.getLocalModel().getRadioAddress();
    }
    
    void setLocalAddress( final String address)
    {
    	model.getLocalModel().setRadioAddress(address);
    }
    
    void setRemoteAddress( final String address)
    {
    	model.getRemoteModel().setRadioAddress(address);
    }
    
    /**
     * Asks the user to confirm discarding changes. This method should be overridden by subclasses 
     * in order to do something more specific.
     * 
     * @return true by default
     */
    public boolean confirmDiscardIfChanged()
    {
        //by default reply true for radio to radio transfer
        return true;
    }

    /**
     * Each action event starts a new background thread. The event itself is not used.
     */
    public final void actionPerformed(ActionEvent unused) {
        start();
    }
    
    /**
     * @return true if cancellation was requested.
     */
    public final synchronized boolean isCancelled() {
        // Synchronized with cancel and unCancel, so the flag is read consistently across threads.
        return cancelled;
    }
    
    /**
     * Cancel this task.
     */
    public final synchronized void cancel() {
        cancelled = true;
    }
    
    /**
     * Clears a cancellation request.
     */
    public final synchronized void unCancel() {
        cancelled = false;
    }

    /**
     * Shows a translated error message, on the command line if there is no frame.
     * @param standardError
     */
    protected final void showErrorMessage(String standardError)
    {
        // Without a frame, the error goes to the command line instead of a dialog.
        if(this.frame == null)
        {
            CrossConnectCommandLine.showError(ResourceFactory.translate(standardError));
        }
        else
        {
            JOptionPane.showMessageDialog(frame,
            ResourceFactory.translate(standardError),
            ResourceFactory.translate("errorDialog"),
            JOptionPane.ERROR_MESSAGE);
        }
    }

    protected final void showErrorMessage(String standardError, Object[]  args)
    {
        // The translated text is a MessageFormat pattern, and args fill its {0}, {1}...
        // placeholders. This form always opens a dialog, even when frame is null.
        MessageFormat form = new MessageFormat(ResourceFactory.translate(standardError));
        JOptionPane.showMessageDialog(frame,
        form.format(args),
        ResourceFactory.translate("errorDialog"),
        JOptionPane.ERROR_MESSAGE);
    }

    
    public void setLogin( WBMLogin login )
    {
    	this.login = login;
    }
    
    public void setRemoteLogin( WBMLogin remoteLogin )
    {
    	this.remoteLogin = remoteLogin;
    }
    
    public WBMLogin getLogin()
    {
    	return login;
    }
    
    public WBMLogin getRemoteLogin()
    {
    	return remoteLogin;
    }
    

    /**
     * Disables the action and shows the wait cursor, then restores both.
     */
    public final synchronized void run() {
        // Runs while holding this object's monitor, so concurrent starts run one after another.
        // The monitor is also required for notifyAll, which would throw
        // IllegalMonitorStateException without synchronized.
        try {
            setEnabled(false);
            // Any cancel() made before the thread enters run is cleared here.
            cancelled=false;
            if(frame!=null) {
                frame.setCursor(waitCursor);
            }
            performRequest();
        } finally {
            // The finally block restores the cursor, re-enables the action and clears the thread
            // reference even if an exception is thrown.
            notifyAll();
            if(frame!=null) {
                frame.setCursor(defaultCursor);
            }
            setEnabled(true);
            theThread=null;
        }
    }

    /**
     * Writes the table through the writer while the listener hears its progress. The listener is
     * removed again even when the write fails, so a failed upload leaves none behind.
     */
    static void saveTable(CCTable table, CrossConnectWriter writer, PropertyChangeListener listener)
            throws CrossConnectionException {
        table.addPropertyChangeListener(listener);
        try {
            table.saveTable(writer);
        } finally {
            table.removePropertyChangeListener(listener);
        }
    }

    final void start() {
        // Each call creates a new thread, so repeated actions queue on this object's monitor
        // instead of sharing a thread.
        theThread=new Thread(null,this,"ActionThread");
        // As a daemon thread, a running action does not keep the JVM alive on exit.
        theThread.setDaemon(true);
        theThread.start();
    }
    
    /**
     * @return false by default, but this can be overriden by subclasses.
     */
    public boolean isLogoutDelayed(){
        return false;
    }

	public void checkConnections( RadioViewModel model, String address ) throws NewADPCMChipException
	{
    	
		// Only CIC slots are checked. Each card type has its own ADPCM or clock rule, and the
		// first violation found is thrown.
		Iterator iter = SlotNumber.iteratorForCICSlots();
        while(iter.hasNext())
        {
        	SlotNumber slotNum = (SlotNumber)iter.next();
            SlotNodeDetails slot = model.getSlotDetails( slotNum );
            CardType cardType = slot.getCardType();
            
            if( cardType.equals(CardType.DUAL_FXS) || cardType.equals(CardType.DUAL_FXO))
            {
            	// The port rule applies only when the card reports an FPGA HSC number at or above
            	// the card's minimum. A failed read skips the card rather than rejecting it.
            	if( snmpGetXWireADPCMChip(slotNum.toString(),cardType,address) )
            	{
            		String[] compressions = new String[2];
	            	for(int i=1; i<=2; ++i)
	            	{
	                    List connections = slot.getPortDetails(i).getConnections();
	                    // Each port starts as OFF, so a port with no live two-wire connection
	                    // never takes part in the ADPCM comparison.
	                    compressions[i-1] = AdpcmCompression.OFF.toString();
	                    for(int k = 0; k<connections.size(); k++)
	                    {
	                        InterfaceConnection connection = (InterfaceConnection)connections.get(k);
		                    if( connection instanceof TwoWireConnection )
		                    {
		                    	if( connection.getConnectionId() != 0 )
		                    	{
		                    		// Only connections with a non-zero id count. If a port has
		                    		// several, the last one in the list decides that port's
		                    		// compression.
		                    		compressions[i-1] = ((TwoWireConnection)connection).getCompression().toString();
		                    	}
		                    }
	                    }
	                }
	            	// A mismatch is only reported when both ports carry an ADPCM compression and
	            	// the two differ. If either port is OFF or uses a non-ADPCM mode, the pair
	            	// passes.
	            	if( compressions[0].endsWith("ADPCM")  &&
	            		compressions[1].endsWith("ADPCM")  &&
            		!compressions[0].equals(compressions[1]) )
	            	{
	            		throw new NewADPCMChipException("The " + cardType + " interface card in slot " + slotNum + " on the " +
				        	model.getTitle() + " terminal\n" +
                            "requires both ports to be set to the same ADPCM mode.");
	            	}
            	}
            }
            else if( cardType.equals(CardType.QUAD_FOURWIRE))
            {
            	if( snmpGetXWireADPCMChip(slotNum.toString(),cardType,address) )
            	{
            		// Collects the ADPCM compressions of every live four-wire connection on all
            		// four ports. Non-ADPCM modes are left out, so they never cause a mismatch.
            		ArrayList adpcmList = new ArrayList();
            		for(int i=1; i<=4; ++i)
            		{
            			List connections = slot.getPortDetails(i).getConnections();
            			for(int k=0; k<connections.size(); ++k)
            			{
            				InterfaceConnection connection = (InterfaceConnection)connections.get(k);
            				if( connection instanceof FourWireConnection )
	                    	{
            					if( connection.getConnectionId() != 0 )
            					{
            						String comp = ((FourWireConnection)connection).getCompression().toString();
            						if( comp.endsWith("ADPCM"))
            						{
            							adpcmList.add( comp );
            						}
            					}
	                    	}
            				
            			}
					}
            		// With fewer than two ADPCM entries there is nothing to compare. Otherwise
            		// every entry must equal the first one.
            		if( adpcmList.size()> 1)
            		{
            			Iterator iterAdpcmList = adpcmList.iterator();
            			Object current = iterAdpcmList.next();
            			while( iterAdpcmList.hasNext() )
            			{
            				if( !current.equals(iterAdpcmList.next()) )
            				{
	            				throw new NewADPCMChipException("The " + cardType + " interface card in slot " + slotNum + " on the " +
					        	model.getTitle() + " terminal\n" +
	                            "requires ports to be set to the same ADPCM mode.");
            				}
            			}
            		}
            	}
            }
            else if( cardType.equals(CardType.HSS))
            {
            	/*
            	 * Checks that the selected clock of each HSS connection is valid for
            	 * the equipment mode of this end and, for DCE, of the far end.
            	 */
            	String localEquipMode = null;
            	
            	// Only port 1 of an HSS card is checked.
            	List connections = slot.getPortDetails(1).getConnections();
                for( int k=0; k<connections.size(); ++k)
                {
                    InterfaceConnection connection = (InterfaceConnection)connections.get(k);
                    if( connection instanceof HSSConnection )
                    {
                        if( connection.getConnectionId() != 0 )                            
                        {
                        	HSSConnection hssConnection = (HSSConnection)connection;
                        	String localClockMode = hssConnection.getClockMode().toString();
                            // The equipment mode is read over SNMP once for each live HSS
                            // connection. An empty result matches neither DTE nor DCE, so the
                            // clock check is skipped.
                            localEquipMode = snmpGetHSSEquipmentMode(slotNum.toString(),address);
                            
                            if(localEquipMode.equals(HSS_DTE_MODE))
                            {
	                            if( 
	                            
		                            !localClockMode.equals( HSSClock.TXC.toString()) &&			//Tx Clock
		                            !localClockMode.equals( HSSClock.OVERHEAD.toString()) &&		//Overhead
		                            !localClockMode.equals( HSSClock.TXC_NO_OVERHEAD.toString()) &&//Tx Clock - No Overhead
		                            !localClockMode.equals( HSSClock.RCX_RXC.toString()))		//Rx Clock
	                            {
			                        // HSS clock errors use the same exception type as the ADPCM
			                        // checks, so callers handle both the same way.
			                        throw new NewADPCMChipException("The selected clock on the " + cardType + 
			                        		" interface card in slot " + slotNum + " on the " +
						                	model.getTitle() + " terminal\n" +
			                                "is invalid for DTE.");
	                            }
                            }
                            else if( localEquipMode.equals(HSS_DCE_MODE))
                            {
                            	// A DCE end takes its allowed clocks from the far end's equipment
                            	// mode. If the far end is noCable or could not be read, neither
                            	// branch below applies and any clock is accepted.
                            	String remoteEquipMode = check_hss_dce_end( model, hssConnection.getConnectionId() );
                            	
                            	if( remoteEquipMode.equals(HSS_DTE_MODE))
                            	{
		                            if( 
			                            !localClockMode.equals( HSSClock.TXC.toString()) &&	
			                            !localClockMode.equals( HSSClock.OVERHEAD.toString()) &&
			                            !localClockMode.equals( HSSClock.TXC_NO_OVERHEAD.toString()) &&
			                            !localClockMode.equals( HSSClock.RCX_RXC.toString())
		                            )
		                            {
		                            	throw new NewADPCMChipException("The selected clock on the " + cardType + " interface card in slot " + slotNum + " on the " +
				                        	model.getTitle() + " terminal\n" +
			                                "is invalid for DTE.");
		                            }
                            	}
                            	// The DTE and DCE clock sets share no value, so a clock valid for
                            	// one far-end mode is rejected for the other.
                            	if( remoteEquipMode.equals(HSS_DCE_MODE))
                            	{
                            		if(
                        				!localClockMode.equals( HSSClock.INTERNAL.toString()) &&		//Internal Clock
                        				!localClockMode.equals( HSSClock.NO_OVERHEAD.toString()) &&	//No Overhead
                        				!localClockMode.equals( HSSClock.TXC_RXC.toString())	
                            		)
                        			{
		                            	throw new NewADPCMChipException("The selected clock on the " + cardType + " interface card in slot " + slotNum + " on the " +
			                        	model.getTitle() + " terminal\n" +
		                                "is invalid for DCE.");                  			
                        			}
                            	}
                            }
                        }
                    }
                }
			}
		}

    

		 
	}

		/**
		 * Returns true only when the card's FPGA HSC number reaches the minimum for its type.
		 */
		private boolean snmpGetXWireADPCMChip(String slot, CardType theCardType, String radioAddress)
		{
			Binding response = null;
			Binding response3;
            HttpSnmpRequest request3 = HttpSnmpRequest.createGetRequest();
            String globalHsc="";
            int minimumRequiredHsc = 0x00;
            boolean allowedToEnable=false;

			// Callers only pass DUAL_FXS, DUAL_FXO or QUAD_FOURWIRE. Each type has its own OID and
			// minimum HSC.
			if (theCardType.equals(CardType.DUAL_FXS))
			{
            	response = VariableBinding.createNullBinding(FXS_FPGA_HSC_NUM_OID, "slot" + slot);
            	minimumRequiredHsc = FXS_NEW_ADPCM_CHIP_HSC;
			}
			else if (theCardType.equals(CardType.DUAL_FXO))
			{
            	response = VariableBinding.createNullBinding(FXO_FPGA_HSC_NUM_OID, "slot" + slot);
            	minimumRequiredHsc = FXO_NEW_ADPCM_CHIP_HSC;
			}
			else if (theCardType.equals(CardType.QUAD_FOURWIRE))
			{
            	response = VariableBinding.createNullBinding(QUAD4W_FPGA_HSC_NUM_OID, "slot" + slot);
            	minimumRequiredHsc = QUAD4W_NEW_ADPCM_CHIP_HSC;
			}
			
            request3.addBinding(response);
            
            try
            {
                // A null response, a missing binding or an unset sender all throw inside this try,
                // so every failure returns false.
                SnmpResponse snmpResponse = 
                    sender.sendSynchRequest(request3, radioAddress);
		    	if (snmpResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
                {
                    response3 = snmpResponse.getBinding(response);
                    globalHsc = response3.getValue();
                    // The returned value must be a decimal integer. For example, a dual FXO card
                    // reporting "4" meets the minimum of 0x04, while "3" does not. A value that
                    // fails to parse ends in the catch and yields false.
                    if( Integer.parseInt(globalHsc) >= minimumRequiredHsc)
                    {
                    	allowedToEnable = true;
                    }
                    else 
                    {
                    	allowedToEnable = false;
                    }
                }
                else 
                {
                	allowedToEnable = false;
                }
            }
            catch(Exception ex)
            {
                allowedToEnable = false;
            }
            
            return allowedToEnable;
			
			
		}
        
		/**
		 * Reads the HSS equipment mode of one slot on the given radio.
		 */
		private String snmpGetHSSEquipmentMode( String slot, String radioAddress)
		{	
			//Get the equipment mode for the radio in the designated terminal and slot
	    	Binding response = VariableBinding.createNullBinding(HSS_EQUIPMENT_MODE_OID, "slot" + slot);
            HttpSnmpRequest request = HttpSnmpRequest.createGetRequest();
			String slotMode="";
            request.addBinding(response);
            
            try
            {
                SnmpResponse snmpResponse = sender.sendSynchRequest(request, radioAddress);
                
		    	// Returns the empty string on an SNMP error or an exception. Callers treat "" as
		    	// an unknown mode.
		    	if (snmpResponse.getErrorStatus() == SnmpErrorStatus.NO_ERROR)
                {
                    Binding response3 = snmpResponse.getBinding(response);
                    slotMode = response3.getValue();
                }
            }
            catch(Exception ex)
            {
            	slotMode = "";
            }
			
        
            return slotMode;			
		}
		
		/**
		 * 
		 * @param rvm - The present radio view model
		 * @param connId - connection ID (also the same on the far end)
		 * @return - the equipment mode of the HSS card at the far end of the connection,
		 *   or HSS_NO_CABLE if there is no such HSS connection
		 */
		private String check_hss_dce_end(RadioViewModel rvm, int connId)
		{
			String rdoDteMode;
		
			// Both branches start from HSS_NO_CABLE. In mux-only mode no far end is ever queried.
			if (ResourceFactory.isMuxOnly() == true)
			{
				rdoDteMode = HSS_NO_CABLE;
			}
			else
			{
				rdoDteMode = HSS_NO_CABLE;
				CrossConnection conn;
				InterfaceConnection ifConn = null;
	            conn = rvm.getCrossConnections().find( connId );
				if( conn != null )
				{
					// Loopback and drop-and-insert connections have no far-end HSS card, so they
					// report noCable.
					if( !conn.isLoopback() && !conn.isDropAndInsert() )
					{
						if( rvm.isLocal() )
						{
							ifConn = conn.getDestinationConnection();
						}
						else
						{
							ifConn = conn.getSourceConnection();
						}

						if( ifConn instanceof HSSConnection )								
		                {	
							HSSConnection hssConn = (HSSConnection)ifConn;
							
							if( rvm.isLocal() )
							{
								rdoDteMode = snmpGetHSSEquipmentMode(hssConn.getSlot().toString(), "REMOTE");
							}
							else
							{
					        	rdoDteMode = snmpGetHSSEquipmentMode(hssConn.getSlot().toString(), "127.0.0.1");
							}
		                }
					}
				}
			}

			return rdoDteMode;
		}
}
