package logic;

public interface RPSConnectionListener { 

    public void RPSReceivedData(String message);
    
    //when the Artiminds RPS configuration is send, this call distributes that message
    public void newConfigSettingsReceived( String message );
}
