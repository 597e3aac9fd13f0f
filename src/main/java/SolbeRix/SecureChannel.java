package SolbeRix;

/**
 * Contract for a channel with an id and host that handles and executes commands given as an id
 * plus bytes and length, holds a context and an error, and supplies peer connections and session
 * codes.
 */
public interface SecureChannel
{
    public long getId() ;

    public HostInfo getHost();

    public void handleCommand(short id, byte[] data, int len);

    public PeerConnection getConnection(String targetTenant) throws Exception ;

    public String acquireSessionCode(CallContext cxt, boolean impersonate)
            throws ChannelException;

    public boolean executeCommand(short id, byte[] data, int len);

    public void setContext(ChannelContext ctx) ;

    public ChannelContext getContext();

    public boolean shouldRejectConnect();

    public void setError(Exception ex);

    public Exception getError();
}
