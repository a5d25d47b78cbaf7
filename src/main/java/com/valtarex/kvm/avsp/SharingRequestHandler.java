package com.valtarex.kvm.avsp;

public interface SharingRequestHandler
{ 
   /**
    * Prompt the user whether to accept or reject a sharing request.
    *
    * @param slot
    *            The slot that the sharing request applies to.
    * @param connection
    *            The connection that the sharing request applies to.
    * @param estname
    *            The name of the user requesting access.
    *
    */
    public void handlerSharingRequest(
         int slot,
         int connection,
         String estname);
   

    /**
     * Takes no connection argument, unlike handlerSharingRequest. Only the slot and the requesting
     * user's name are passed to identify the request.
     */
    public void cancelSharingRequest(
         int slot,
         String estname);
    
    /**
     * Handle disconnect pending
     *
     * @param slot
     *            The slot that the pending disconnect applies to.
     *
    */    
     public void handleDisconnectPending(int slot);
}
