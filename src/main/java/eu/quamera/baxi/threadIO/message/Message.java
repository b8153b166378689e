/*
 * Base message type holding a coarse Type fixed at construction and a UsrMsgType that starts as
 * UNKNOWN and can be reassigned. Every payload accessor throws on this class, from received data
 * through the LM result fields to barcode text. Only a subclass that overrides an accessor can
 * answer it, so a caller must check the message kind before reading. getName, the getters and
 * setters for the two types, and isFormatOK are the members that return normally here.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.threadIO.NotImplementedException;

public class Message
{
	/**
	 * Coarse routing category: the constructor requires it, and setMsgType can replace it later.
	 */
	public enum Type { TIMEOUT, 
        		   DATA, DFS_13_FRAME, 
        		   GUI_COMMAND, GUI_COMMAND_RESP,
        		   CONTROL_COMMAND,
        		   LOG_COMMAND, LINK_LAYER_CONTROL, LINK_LAYER_ERROR,
        		   CLOSE }
	
	/**
	 * Independent of Type: nothing here ties a UsrMsgType value to a particular Type value.
	 */
	public enum UsrMsgType {UNKNOWN, PRINT_TEXT, DISPLAY_TEXT, LOCAL_MODE, 
		                SEND_DATA, SRR_TLD, SRR, STANDARD_RESPONSE, TERMINAL_READY, ERROR,
		                LAST_FINANCIAL_RESULT, SOCKET_CLIENT_CONNECTED, SOCKET_CLIENT_DISCONNECTED,
		                BARCODE_READER_TEXT, CLOSE}
	/**
	 * Protected so a subclass can set it directly; it stays UNKNOWN until assigned.
	 */
	protected UsrMsgType _usrMsgType = UsrMsgType.UNKNOWN;
	
	private Type _msgType;
   
    public String getName() { return "virtual Message"; }
    
    /**
     * Throws unless a subclass overrides it. No accessor checks the message kind, so reading a
     * field the message does not carry fails at run time rather than returning null.
     */
    public String getReceivedData() { throw new UnsupportedOperationException(); }
    
    public String getPrintText() { throw new UnsupportedOperationException(); }
    public String getDisplayText() { throw new UnsupportedOperationException(); }
    public int    getDisplayTextSourceID() { throw new UnsupportedOperationException(); }
    public int	  getDisplayTextID() { throw new UnsupportedOperationException(); }
    
    public int    getLMResult() { throw new UnsupportedOperationException(); }
    public int    getLMAckUpdate() { throw new UnsupportedOperationException(); }
    public int    getLMIssuer() { throw new UnsupportedOperationException(); }
    public String getLMResultData() { throw new UnsupportedOperationException(); }
    public String getLMTruncatedPan() { throw new UnsupportedOperationException(); }
    public String getLMTimeStamp() { throw new UnsupportedOperationException(); }
    public int getLMVerificationMethod() { throw new UnsupportedOperationException(); }
    public String getLMSessionNumber() { throw new UnsupportedOperationException(); }
    public String getLMStanAuth() { throw new UnsupportedOperationException(); }
    public String getLMSequenceNumber() { throw new UnsupportedOperationException(); }
    /**
     * These throw the project's NotImplementedException, a different class from the
     * UnsupportedOperationException thrown by the accessors above.
     */
    public int    getLMTotalAmount() {throw new NotImplementedException();}
    public int    getLMRejectionSource() { throw new NotImplementedException(); }
    public String getLMRejectionReason()  { throw new UnsupportedOperationException(); }
    public int  getLMTipAmount() { throw new NotImplementedException();}
    public int  getLMSurchargeAmount() { throw new NotImplementedException(); }
    public String getLM_TerminalID() { throw new NotImplementedException(); }
    public String getLM_AcquirerMerchantID() {throw new NotImplementedException();}
    public String getLM_CardIssuerName() {throw new NotImplementedException();}
    public String getLM_ResponseCode() { throw new NotImplementedException(); }
    public String getLM_TCC() { throw new NotImplementedException(); }

    public String getLM_AID() {throw new NotImplementedException();}
    public String getLM_TVR() {throw new NotImplementedException();}
    public String getLM_TSI() {throw new NotImplementedException();}
    public String getLM_ATC() {throw new NotImplementedException();}
    public String getLM_AED() {throw new NotImplementedException();}
    public String getLM_IAC() {throw new NotImplementedException();}
    public String getLM_OrganisationNumber() {throw new NotImplementedException();}
    public String getLM_BankAgent() {throw new NotImplementedException();}
    public String getLM_EncryptedPAN() {throw new NotImplementedException();}
    public String getLM_AccountType() {throw new NotImplementedException();}
    public String getLM_OptionalData() {throw new NotImplementedException();}
    public String getLM_XZCounter() {throw new NotImplementedException();}
    
    public byte[] getTerminalDeviceData() { throw new NotImplementedException(); }
    /**
     * On this class the tag is never examined, so even a null tag ends in NotImplementedException.
     */
    public String getTLDEntryAsString(byte[] tag) { throw new NotImplementedException(); }

    public String getStdRspCodeString() { throw new NotImplementedException(); }
    public String getLogText() { throw new NotImplementedException(); }
    public String getBarcodeReaderText() { throw new NotImplementedException(); }


    /**
     * Only the Type is set; setUserMessageType must be called for the message to carry anything
     * but UNKNOWN.
     */
    public Message( final Type type) { 
    	_msgType = type;
    	}

    public UsrMsgType getUserMessageType() { return _usrMsgType; }
    public void setUserMessageType(UsrMsgType umsgType) { _usrMsgType = umsgType; }

    
    public Type getMsgType() { return _msgType; }
    public void setMsgType(Type msgType) { this._msgType = msgType; }

    
    /**
     * The answer here is always true, and it holds for any subclass that does not override it.
     */
    public boolean isFormatOK() 
    {
    	return true;
    }
          
  
}
