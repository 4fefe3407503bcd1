/*
 * Moves files between meeting peers over the controller's socket channel in 1200-byte blocks,
 * acting as both sender and receiver. On the sending side, queueFile builds a FileTransfer with
 * one ChunkState per recipient and appends it to sendingFiles. startFileSendingQueue and
 * startNextFile then make the head of the queue currentFile, and initiateFileSending announces it
 * until each recipient acknowledges. startSendingFile streams the encrypted blocks, and finishFile
 * closes the file once every chunk is done and starts the next one. On the receiving side,
 * onReceiveFileDetails creates the peer's transfer and output file, onReceiveFileBytes buffers
 * frames that processIncomingBlocks verifies and writes in order, and onReceiveFileSendComplete
 * decides between confirming receipt and asking for missing blocks. Both sides coordinate through
 * flags on shared ChunkState and FileTransfer objects, which background threads poll every two
 * seconds alongside the closing flag that close sets.
 */
package app.filesocket;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import app.chat.CryptoHelper;
import app.chat.MeetingSession;
import app.transfer.ChunkState;
import app.transfer.DataBlock;
import app.transfer.FileInfo;
import app.transfer.FileTransfer;
import app.transfer.PeerInfo;
import app.network.DataUtils;

import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileMessage;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.jivemsglib.lib.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class SocketFileTransfer {

    /**
     * Message type strings passed to the controller's send methods and returned by the getters
     * below. Changing a value changes the message type that is sent for that step of the exchange.
     */
    public final String errorInSending = "errorinsending";
    public final String fileSendComplete = "filesendcomplete";
    public final String ackFile = "ackfile";
    public final String gotFileSendComplete = "gotfilesendcomplete";
    public final String receivedAll = "recievedall";
    public final String gotReceivedAll = "gotrecievedall";
    public final String errorInFileRec = "errorinfilerec";
    public final String requestedLastMissing = "requestedlastmissing";
    public final String gotRequestedLastMissing = "gotrequestedlastmissing";
    public final String downloadingBlocks = "downloadingblocks";
    Context context;
    MeetingSession controller;
    /**
     * Payload bytes per block, not counting the 24-byte header. splitIntoBlocks cuts files by it,
     * and queueFile passes it into FileInfo.
     */
    int blockSize = 1200;
    /**
     * True while a file is currentFile and being worked on. startNextFile sets it, and only
     * startFileSendingQueue with isQproc true clears it, so a file queued meanwhile waits in
     * sendingFiles.
     */
    boolean queueRunning = false;
    /**
     * queueLock serialises queue starts and resultLock serialises finishFile. finishFile calls
     * startFileSendingQueue while holding resultLock, so when both are held they are taken in the
     * order resultLock, then queueLock.
     */
    final Object queueLock = new Object();
    final Object resultLock = new Object();
    /**
     * Worker threads registered through addThread so that close can interrupt their sleeps. The
     * sending-side workers remove themselves again in a finally block.
     */
    ArrayList<Thread> threads;
    /**
     * Outgoing files in queue order. Index 0 becomes currentFile and leaves the list only through
     * finishFile or removeMember.
     */
    ArrayList<FileTransfer> sendingFiles;
    /**
     * File currently being announced or streamed, or null between files. Incoming handlers compare
     * its hash with the file id in each message before acting on it.
     */
    FileTransfer currentFile = null;
    /**
     * Set by close and polled by the worker loops, so they stop sending, resending and waiting.
     */
    boolean closing = false;
    /**
     * Set by the announce loop in initiateFileSending once every recipient has acknowledged or
     * timed out. finishFile declares a local of the same name, which shadows this field inside
     * that method.
     */
    boolean allSent = false;


    /**
     * Starts with empty thread and queue lists and the closing flag cleared; nothing runs until a
     * file is queued or a message arrives.
     */
    public SocketFileTransfer(Context context, MeetingSession controller) {
        this.context = context;
        this.controller = controller;
        this.threads = new ArrayList<>();
        this.sendingFiles = new ArrayList<>();
        this.closing = false;
    }


    /**
     * Resends the blocks a peer reported missing and, when asked, keeps
     * announcing completion until the peer confirms or times out.
     */
    private void requestMissingBlocks(String deviceId, final String missingFiles, final boolean timeCheck){
        try {

            // The peer is looked up only in currentFile, so a missing-list for a file that is no
            // longer current finds no chunk and is ignored.
            final ChunkState chunk = this.findMember(deviceId, currentFile);
            if(chunk!=null){
                if(missingFiles!=null && missingFiles.length()>0) {
                    // Clearing acked and, for timed checks, setting pending makes the announce and
                    // wait loops of any earlier worker for this chunk exit without declaring
                    // failure. Those loops stop on pending while their attempt counter is still
                    // below its limit, so their timeout branches are skipped and this worker takes
                    // over the chunk.
                    chunk.setAcked(false);
                    if(timeCheck){
                        chunk.setPending(true);
                    }

                    Thread thread = new Thread(){
                        public void run(){

                            try {
                                // The list holds comma-separated block indexes, for example
                                // "3,7,12". Each index is parsed and resent inside its own try, so
                                // a bad entry only skips itself.
                                String[] blocks = missingFiles.split(",");
                                for(String block: blocks){
                                    try {
                                        int index = Integer.parseInt(block);
                                        // Only the upper bound is checked. A negative index throws
                                        // inside the per-block try and is skipped.
                                        if(index<currentFile.getBlocks().size()){
                                            DataBlock objBlock = currentFile.getBlocks().get(index);
                                            CryptoHelper encryption = new CryptoHelper();
                                            // Each block is encrypted with the same key as in
                                            // startSendingFile and sent to this one peer, with a
                                            // 10 ms pause between blocks.
                                            byte[] encBlock = encryption.encryptPrefixedBytes(objBlock.getData(), controller.getEncryptKey());
                                            controller.sendPayloadToMember(encBlock, chunk.getPeer());
                                            Thread.sleep(10);
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                // After a 200 ms pause, a timed check clears pending and failed so
                                // this worker's own loops can run. markSendComplete sets failed
                                // again when the peer confirms the new completion announcement.
                                Thread.sleep(200);
                                if(timeCheck) {
                                    chunk.setPending(false);
                                    chunk.setFailed(false);

                                    int i=0;
                                    // Re-announces completion every 2 s until the peer confirms it
                                    // (failed), the chunk finishes (acked), a new missing-list
                                    // arrives (pending), or 25 sends pass, which takes about 50 s.
                                    while (!closing && currentFile!=null && !chunk.isAcked() && !chunk.isFailed() &&
                                            !chunk.isPending() && i<25){
                                        controller.sendMemberMessage(fileSendComplete, chunk.getPeer(), currentFile.getInfo().getHash());
                                        Thread.sleep(2000);
                                        i++;
                                    }

                                    // Reaching 25 sends without closing means the peer never
                                    // answered, so it is told of the error and the chunk is
                                    // finished as failed.
                                    if(!(closing || i<25)){
                                        controller.sendErrorInSending(errorInSending, chunk.getPeer(), currentFile.getInfo().getHash());
                                        Log.v("DP_FlSdBySkt_Test1", "requestedMissingFiles receivedAll 1 isError=true, fp=objSelectedFP");
                                        finishFile(true, chunk);
                                    }
                                    else {
                                        // Otherwise the worker waits up to 60 checks of 2 s, about
                                        // 120 s, for the final receipt (acked via finishFile) or
                                        // another missing-list (pending).
                                        // onReceiveDownloadingBlocks resets this counter while the
                                        // peer is still receiving, which extends the wait.
                                        chunk.setAttempts(0);
                                        while (!closing && currentFile!=null && !chunk.isAcked() && !chunk.isPending() && chunk.getAttempts()<60){
                                            sleep(2000);
                                            chunk.incrementAttempts();
                                        }

                                        // Only a full wait without closing finishes the chunk as
                                        // failed. A pending exit leaves the chunk to the next
                                        // requestMissingBlocks worker.
                                        if(!(closing || chunk.getAttempts()<60)) {
                                            Log.v("DP_FlSdBySkt_Test1", "requestedMissingFiles receivedAll 2 isError=true, fp=objSelectedFP");
                                            finishFile(true, chunk);
                                        }
                                    }
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                removeThread(currentThread());
                            }
                        }
                    };
                    addThread(thread);
                    thread.start();
                }
                else {
                    // An empty list means the peer has every block, so its chunk is finished as a
                    // success.
                    finishFile(false, chunk);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sends the list of missing block indexes to the peer. When called from the
     * completion check the trailing comma is dropped, the list is cut to about
     * 250 characters and a retry is scheduled.
     */
    private void sendLastMissingBlock(final PeerInfo member, String missingListStr, boolean isCallback){
        try{
            if(isCallback) {
                if (missingListStr.length() > 0) {
                    // Lists built by the receiver end with a comma, so "5,6,7," becomes "5,6,7".
                    missingListStr = missingListStr.substring(0, missingListStr.length() - 1);

                    // A long list is rebuilt index by index and cut as soon as its length passes
                    // 250, so the result can slightly exceed 250 characters. Only the leading
                    // indexes are requested in this round; the remaining gaps show up again at the
                    // next completeness check.
                    if (missingListStr.length() > 250) {
                        String[] arrTemplist = missingListStr.split(",");
                        missingListStr = "";
                        for (String s : arrTemplist) {
                            missingListStr += s + ",";
                            if (missingListStr.length() > 250)
                                break;
                        }
                        if (missingListStr.length() > 0)
                            missingListStr = missingListStr.substring(0, missingListStr.length() - 1);
                    }
                }
            }
            // Clearing path first lets scheduleLastMissingRetry tell whether onReceiveMissingList
            // has since stored the peer's echo of this list.
            member.getTransfer().setPath(null);
            controller.sendMessageToMember(requestedLastMissing, member, missingListStr);
            if(isCallback){
                // Only the first send schedules retries. The retries call back with isCallback
                // false, so they neither trim the list again nor schedule more retries.
                scheduleLastMissingRetry(missingListStr, member, member.getTransfer().getInfo().getHash());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resends the missing block list up to two more times until the peer
     * reports it back or the transfer changes.
     */
    private void scheduleLastMissingRetry(String missingListStr, PeerInfo member, String fileId){
        try {
            Thread thread = new Thread(){
                public void run(){
                    try {
                        // Each check is preceded by a 5 s sleep, so at most two resends happen,
                        // about 5 s and 10 s after the first send.
                        Thread.sleep(5000);
                        int count = 0;
                        while (!closing && count<2) {
                            // Stops when the peer's transfer was replaced or cleared, because
                            // fileId then no longer matches the transfer's hash.
                            if(member!=null && member.getTransfer()!=null && member.getTransfer().getInfo()!=null &&
                                    member.getTransfer().getInfo().getHash().equals(fileId)){
                                // A path equal to the sent list means the sender echoed it back
                                // through onReceiveMissingList, so no resend is needed.
                                if(member.getTransfer().getPath()!=null && member.getTransfer().getPath().equals(missingListStr)){
                                    break;
                                }
                                sendLastMissingBlock(member, missingListStr, false);
                                count++;
                            }
                            else
                                break;
                            Thread.sleep(5000);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

            // This thread is not registered with addThread, so close does not interrupt it; it
            // ends through its closing check or after the second resend.
            thread.start();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Handles the receiver-side ACK that it knows the sender finished pushing
     * every required block for the file.
     */
    public void onReceiveGotFileSendComplete(JSONObject objNotfnJson){
        try{
            // connectionid carries the sending peer's device id and data the file id; optString
            // gives an empty string when a key is absent.
            String strSenderConnId = objNotfnJson.optString("connectionid");
            String strFileId = objNotfnJson.optString("data");
            markSendComplete(strFileId, strSenderConnId);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Marks the peer's incoming transfer as complete when the confirmed file id
     * matches it.
     */
    public void onReceiveReceivedAll(JSONObject objNotfnJson){
        try{
            String strSenderConnId = objNotfnJson.optString("connectionid");
            String strFileId = objNotfnJson.optString("data");

            PeerInfo objSelectedFr = controller.findRemoteMember(strSenderConnId);
            if(objSelectedFr!=null && objSelectedFr.getTransfer()!=null && objSelectedFr.getTransfer().getInfo()!=null && objSelectedFr.getTransfer().getInfo().getHash().equals(strFileId)){
                // Setting complete ends the receivedAll resend loop that onReceiveFileSendComplete
                // runs for this peer.
                objSelectedFr.getTransfer().setComplete(true);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Stores the list echoed by the peer in the transfer's path field; scheduleLastMissingRetry
     * compares it with the list it sent and stops resending once they match.
     */
    public void onReceiveMissingList(JSONObject objNotfnJson){
        try{
            String strSenderConnId = objNotfnJson.optString("connectionid");
            String missingStr = objNotfnJson.optString("data");

            PeerInfo objSelectedFr = controller.findRemoteMember(strSenderConnId);
            if(objSelectedFr!=null && objSelectedFr.getTransfer()!=null){
                objSelectedFr.getTransfer().setPath(missingStr);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Acknowledges final file reconstruction to the sender and starts the next
     * queued file if one is pending.
     */
    public void onReceiveGotReceivedAll(JSONObject objNotfnJson){
        try{
            String strSenderConnId = objNotfnJson.optString("connectionid");
            String strFileId = objNotfnJson.optString("data");

            PeerInfo objSelectedFr = controller.findRemoteMember(strSenderConnId);
            if(objSelectedFr!=null){
                // The confirmation goes back whenever the peer is known, whatever file is current.
                controller.sendReceiptAll(gotReceivedAll, objSelectedFr, strFileId);
            }
            // The chunk is looked up in currentFile by device id only, without comparing the file
            // id in the message; false finishes that chunk as a success.
            finishFile(false, findMember(strSenderConnId, currentFile));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Acknowledges the peer's missing block list, then resends those blocks or
     * finishes the peer's transfer when nothing is missing.
     */
    public void onReceiveGotRequestedLastMissing(JSONObject objNotfnJson){
        try{
            String strSenderConnId = objNotfnJson.optString("connectionid");
            String missingFiles = objNotfnJson.optString("data");

            PeerInfo objSelectedFr = controller.findRemoteMember(strSenderConnId);
            if(objSelectedFr!=null){
                // Echoes the received list back under gotRequestedLastMissing before any blocks
                // are resent.
                controller.sendReceipt(gotRequestedLastMissing, objSelectedFr, missingFiles);
            }

            if(missingFiles.length()>0){
                // timeCheck true puts the chunk into the pending state and restarts the completion
                // announcements once the resend is done.
                requestMissingBlocks(strSenderConnId, missingFiles, true);
            }
            else {
                finishFile(false, findMember(strSenderConnId, currentFile));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Splits the current file into blocks if needed and announces it to every
     * recipient until all of them have acknowledged it or timed out.
     */
    public void initiateFileSending(boolean isStart){
        try {

            // Resets the field so the announce loop below runs for this file.
            allSent = false;
            if(currentFile!=null && currentFile.getSession()!=null) {
                Log.v("DP_FlSdBySkt_Test1", "objFile.getObjMessageData().setInProgress(true) fileid="+currentFile.getInfo().getHash());
                // Pins the outgoing message and pushes a copy to the UI listener; onFileSendResult
                // clears the pin when the file ends.
                currentFile.getSession().setPinned(true);
                if(controller.getListener()!=null) {
                    controller.getListener().onFileUpdated(currentFile.getSession().getMessageCopy());
                }
            }

            Thread fileThread = new Thread(){
                public void run(){
                    try{

                        // Blocks are read and split only on first use, so a later call for the
                        // same file reuses them.
                        if(currentFile.getBlocks()==null){
                            if (FileUtils.attachmentExists(currentFile.getCallback(), context)) {
                                byte[] filebytes = FileUtils.readAttachmentBytes(currentFile.getCallback(), context);
                                ArrayList<DataBlock> bl = splitIntoBlocks(filebytes);
                                currentFile.setBlocks(bl);
                                // totalBlocks is set from the block count, for example 3 for a
                                // 3000-byte file.
                                currentFile.getInfo().setTotalBlocks(currentFile.getBlocks().size());
                            }
                        }

                        // Captured so each round can tell whether currentFile was replaced while
                        // the thread slept.
                        String fileId = currentFile.getInfo().getHash();

                        if(currentFile.getBlocks()!=null){

                            // isStart adds a 1 s pause; finishFile asks for it when it moves on to
                            // the next file.
                            if(isStart)
                                Thread.sleep(1000);

                            int i=0;
                            boolean isError = false;
                            // i is an exit flag, set to 1 once this file is no longer current or
                            // closing was set.
                            while (!closing && !allSent && i==0) {
                                // Each round re-announces the file to recipients that have not
                                // acknowledged it yet and counts the attempt. onReceiveAckFile
                                // marks a chunk sent through startSendingAfterAck.
                                for(ChunkState member: currentFile.getChunks()){
                                    if(!member.isSent()){
                                        controller.onReady(currentFile.getInfo(), member.getPeer());
                                        member.incrementAttempts();
                                    }
                                }

                                Thread.sleep(2000);

                                if(!closing && currentFile!=null && currentFile.getInfo()!=null &&
                                        currentFile.getInfo().getHash().equals(fileId)){
                                    int ct = 0;
                                    for(ChunkState member: currentFile.getChunks()){
                                        // With a 2 s round, 15 unanswered announcements take about
                                        // 30 s. Such a recipient is told of the error and finished
                                        // as failed, and both timed-out and acknowledged chunks
                                        // count toward ct.
                                        if(member.getAttempts() >= 15 && !member.isSent()){
                                            controller.sendErrorInSending(errorInSending, member.getPeer(), "");
                                            markMemberDone(member, true);
                                            isError = true;
                                            ct++;
                                        }
                                        else if(member.isSent()){
                                            ct++;
                                        }
                                    }

                                    // ct equal to the recipient count means every chunk is
                                    // acknowledged or given up, which ends the loop.
                                    if(ct == currentFile.getChunks().size()){
                                        allSent = true;
                                    }
                                }
                                else{
                                    i=1;
                                }
                            }
                            // After any timeout finishFile re-checks the file. If every recipient
                            // timed out, every chunk is done and the file closes as failed;
                            // otherwise nothing changes until the remaining chunks finish.
                            if(isError){
                                if(!closing && currentFile!=null && currentFile.getInfo()!=null &&
                                        currentFile.getInfo().getHash().equals(fileId)){
                                    finishFile(false, null);
                                }
                            }
                        }
                        else {
                            // No blocks means the attachment could not be read, so every recipient
                            // is finished as failed and the file is closed.
                            if(!closing && currentFile!=null && currentFile.getInfo()!=null &&
                                    currentFile.getInfo().getHash().equals(fileId)){
                                for(ChunkState member: currentFile.getChunks()){
                                    markMemberDone(member, true);
                                }

                                Log.v("DP_FlSdBySkt_Test1", "initiateFileSending receivedAll isError=true, fp=null");
                                finishFile(true, null);
                            }
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    finally {
                        removeThread(currentThread());
                    }
                }
            };
            addThread(fileThread);
            fileThread.start();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * A block's binary layout is [index+checksum header][payload]. The first 24
     * bytes carry the integer block id plus a 20-byte checksum of the payload so
     * the receiver can validate and reorder out-of-order arrivals.
     */
    DataBlock buildBlock(int startFp, int endFp, byte[] filebytes, int maxLen, int remainder){
        DataBlock objBlock = null;
        try {
            objBlock = new DataBlock();
            // The remainder parameter carries the block's position in the file, such as 0 for the
            // first block, and it is written both to the DataBlock and into the header.
            objBlock.setIndex(remainder);

            // data holds header plus payload and tempD only the payload, so the checksum covers
            // payload bytes alone.
            byte[] data = new byte[maxLen + 24];
            byte[] tempD = new byte[maxLen];

            int fp = 24;
            int vp = 0;
            // Copies filebytes from startFp up to but not including endFp into both buffers; endFp
            // minus startFp must not exceed maxLen.
            for(int i=startFp; i < endFp; i++){
                data[fp] = filebytes[i];

                tempD[vp] = filebytes[i];
                vp++;
                fp++;
            }

            // Bytes 0 to 3 carry the index as returned by DataUtils.toBytesLE;
            // processIncomingBlocks reads them back with DataUtils.readIntLE.
            byte[] arrIndex = DataUtils.toBytesLE(remainder);

            for(int i=0; i<4; i++){
                data[i] = arrIndex[i];
            }

            CryptoHelper encryption = new CryptoHelper();
            byte[] sha1 = encryption.sha1(tempD);

            // Bytes 4 to 23 carry the first 20 bytes of the payload digest; processIncomingBlocks
            // recomputes the digest and drops a frame whose bytes differ.
            for(int i=0; i<20; i++){
                data[i+4] = sha1[i];
            }

            objBlock.setData(data);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returns null if the DataBlock itself could not be created. If a later step throws, the
        // block is returned without data, and splitIntoBlocks adds whatever comes back.
        return objBlock;
    }


    /**
     * UI update for files coming from a peer. On failure the message keeps no
     * file reference.
     */
    public void onFileReceiveResult(boolean blSuccess, FileMessage objMessageData, FileItem item){

        try {
            Log.v("DP_FlSdBySkt_Test2", "onFileReceiveResult :- blSuccess="+blSuccess+", id="+objMessageData.getMessageCopy());
            // setDate receives the status text "live" or "error", and the encrypted flag mirrors
            // the outcome.
            objMessageData.setDate(blSuccess?"live":"error");
            objMessageData.setEncrypted(blSuccess);
            // Unpinning clears the mark set by onReceiveFileBytes on the first frame, and a failed
            // file keeps no reference to the partial output.
            objMessageData.setPinned(false);
            objMessageData.setFile(blSuccess?item:null);

            if(controller.getListener()!=null) {
                controller.getListener().onFileUpdated(objMessageData.getMessageCopy());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * UI update for files sent by the local device.
     */
    public void onFileSendResult(boolean blSuccess, FileMessage objMessageData){

        try {
            Log.v("DP_FlSdBySkt_Test1", "onFileSendResult :- blSuccess="+blSuccess+", id="+objMessageData.getMessageCopy());
            objMessageData.setDate(blSuccess?"live":"error");
            // Unlike the receive path, the encrypted flag is set even on failure and the file
            // reference is left unchanged.
            objMessageData.setEncrypted(true);
            // Clears the pin set by initiateFileSending when the file started.
            objMessageData.setPinned(false);

            if(controller.getListener()!=null) {
                controller.getListener().onFileUpdated(objMessageData.getMessageCopy());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Takes the next queued file as the current one and starts sending it when
     * no other file is in progress.
     */
    void startNextFile(boolean isStart){
        try {
            // Starts only when no file is running and the queue is non-empty. The head stays in
            // sendingFiles until finishFile or removeMember removes it.
            if (!closing && !queueRunning && (sendingFiles.size() > 0)) {
                Log.v("DP_FlSdBySkt_Test1", "(!isClosingMeeting && !blQRunning && (lstSendingFiles.size() > 0))="+(!closing && !queueRunning && (sendingFiles.size() > 0)));
                queueRunning = true;
                currentFile = sendingFiles.get(0);
                initiateFileSending(isStart);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Tracks completion of every recipient for the active file. When every
     * chunk succeeded or errored, the UI receives one final aggregated result.
     */
    public void finishFile(boolean isFailed, ChunkState chunk){

        synchronized (resultLock) {
            try {
                Log.v("DP_FlSdBySkt_Test1", "receivedAll isError="+isFailed);
                // A non-null chunk is first marked done with its own outcome. A null chunk only
                // re-checks the current file, as initiateFileSending and removeMember do.
                if (chunk != null) {
                    markMemberDone(chunk, isFailed);
                }

                if (currentFile != null) {
                    // A chunk counts as done only when its index is 100, the value markMemberDone
                    // writes. The progress values startSendingFile writes stay at or below 80, so
                    // they never count as done.
                    boolean allSent = true;
                    // isFinished holds the failed flag that markMemberDone stored, so
                    // allSentWithoutError stays true only while every done chunk failed.
                    boolean allSentWithoutError = true;
                    for (ChunkState member : currentFile.getChunks()) {
                        if (member.getIndex() != 100) {
                            allSent = false;
                            if (!allSentWithoutError) {
                                break;
                            }
                        }

                        if (member.getIndex() == 100 && !member.isFinished()) {
                            allSentWithoutError = false;
                            if (!allSent) {
                                break;
                            }
                        }
                    }

                    if (allSent) {

                        currentFile.setMode(100);
                        // The result passed is !allSentWithoutError, so the file reports success
                        // when at least one recipient finished without failure. With two
                        // recipients, one failed and one confirmed, it reports success; with both
                        // failed it reports an error. With no chunks left, as after removeMember
                        // took the last one, allSent stays true and the file reports an error.
                        onFileSendResult(!allSentWithoutError, currentFile.getSession());
                        sendingFiles.remove(currentFile);
                        currentFile = null;
                        // Clears queueRunning and starts the next file with a 1 s pause before its
                        // first announcement.
                        startFileSendingQueue(true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * When a recipient leaves or times out, remove it from all queued file
     * fan-outs.
     */
    public void removeMember(PeerInfo member){
        try {
            ArrayList<FileTransfer> files = new ArrayList<>();
            boolean isData = false;
            for (FileTransfer file : sendingFiles) {
                // The member is looked up in every queued file, the current one included.
                ChunkState member2 = findMember(member.getDeviceId(), file);
                if (member2 != null) {
                    // In the current file the chunk is dropped outright. If it was not done yet,
                    // finishFile runs after the loop so the file can close without it.
                    if (currentFile!=null && file.getInfo().getHash().equals(currentFile.getInfo().getHash())) {
                        if(member2.getIndex()!=100){
                            isData = true;
                        }
                        file.getChunks().remove(member2);
                    }
                    else {
                        // In a waiting file whose only recipient is this member, the file is
                        // reported failed and collected for removal after the loop, since removing
                        // from sendingFiles while iterating it would throw
                        // ConcurrentModificationException.
                        if (file.getChunks().size() == 1) {
                            markMemberDone(member2, true);
                            onFileSendResult(false, file.getSession());
                            files.add(file);
                        }
                        else {
                            // With other recipients left, the chunk is marked failed and dropped,
                            // and the file keeps its remaining recipients.
                            markMemberDone(member2, true);
                            file.getChunks().remove(member2);
                        }
                    }
                }
            }
            if(files.size()>0){
                for (FileTransfer file : files) {
                    try {
                        sendingFiles.remove(file);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if(isData){

                Log.v("DP_FlSdBySkt_Test1","removeMemberFromFilesList receivedAll isError=true, fp=null");
                finishFile(true, null);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    public void removeThread(Thread thread){
        try{
            threads.remove(thread);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Index 100 is what finishFile counts as done. Acked and cleared pending end the wait loops in
     * startSendingFile and requestMissingBlocks, sent stops re-announcing in initiateFileSending,
     * and finished records isFailed.
     */
    void markMemberDone(ChunkState member, boolean isFailed){
        try {

            member.setIndex(100);

            member.setAcked(true);
            member.setPending(false);
            member.setSent(true);
            member.setFinished(isFailed);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    /**
     * isQproc true releases queueRunning after a file finishes, and isStart is passed on so the
     * next file waits 1 s before its first announcement. queueFile calls this with both false,
     * which starts a file only when none is running.
     */
    public void startFileSendingQueue(boolean isStart, boolean isQproc){
        synchronized(queueLock) {
            try {
                Log.v("DP_FlSdBySkt_Test1", "startFileSendingQueue :- isSleepAtStart="+isStart+", updateQueueFlag="+isQproc);
                if(isQproc) {
                    queueRunning = false;
                }
                startNextFile(isStart);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Streams each encrypted block of the current file to all recipients, then
     * keeps announcing completion to each recipient until it answers or times out.
     */
    public void startSendingFile(){
        try {
            Log.v("DP_FlSdBySkt_Test1","startSendingFile()");
            // Requires currentFile to be set; startSendingAfterAck calls this on a worker thread
            // once every recipient has acknowledged.
            if (currentFile.getBlocks() != null && currentFile.getBlocks().size()>0) {
                Log.v("DP_FlSdBySkt_Test1","startSendingFile() fileid="+currentFile.getInfo().getHash());
                int i = 0;
                // The loop re-reads the block list on each pass and stops early when closing is
                // set.
                while (!closing && currentFile.getBlocks()!=null && currentFile.getBlocks().size()>0 && i < currentFile.getBlocks().size()) {
                    DataBlock block = currentFile.getBlocks().get(i);
                    Log.v("DP_FlSdBySkt_Test1","sending blockIndex="+i);
                    CryptoHelper encryption = new CryptoHelper();
                    // Each block is encrypted once, and the same bytes go to every recipient.
                    byte[] encBlock = encryption.encryptPrefixedBytes(block.getData(), controller.getEncryptKey());
                    i++;
                    // Progress is scaled to 80 percent, so block 50 of 100 gives 40 and the last
                    // block gives 80.
                    double mode = ((double)i / (double)currentFile.getBlocks().size()) * 100.0 * 0.8;
                    ArrayList<String> lstDirectRecepients = new ArrayList<>();
                    int sumTotal = 0;
                    for(ChunkState member: currentFile.getChunks()){
                        // direct peers each get their own send. route peers are collected by
                        // device id and receive one shared send with that list. Peers with any
                        // other platform value are not sent to.
                        if(member.getPeer().getPlatform().equals("direct")){
                            controller.sendFileBytes(encBlock, member.getPeer(), null, false);
                        }
                        else if(member.getPeer().getPlatform().equals("route")){
                            lstDirectRecepients.add(member.getPeer().getDeviceId());
                        }
                        // Every chunk gets the same value here, so the average below equals that
                        // value.
                        member.setIndex((int) mode);
                        sumTotal+=member.getIndex();
                    }
                    if(lstDirectRecepients.size()>0){
                        controller.sendFileBytes(encBlock, null, lstDirectRecepients, true);
                    }
                    Log.v("DP_FlSdBySkt_Test1","sent blockIndex="+(i-1));

                    // Integer average of the chunk values, kept only within 0 to 100 and stored as
                    // the file's progress.
                    int avg = sumTotal / currentFile.getChunks().size();
                    int progress;
                    if(avg>=0 && avg<=100)
                        progress = avg;
                    else
                        progress = 0;
                    currentFile.setMode(progress);
                    Thread.sleep(5);
                    // After the last block, each recipient gets its own worker that announces
                    // completion and waits for the outcome.
                    if (!closing && currentFile.getBlocks()!=null && currentFile.getBlocks().size()>0 && i >= currentFile.getBlocks().size()) {

                        Thread.sleep(200);

                        for(ChunkState chunk: currentFile.getChunks()) {
                            // Resets the counters used by the loops below; markSendComplete sets
                            // failed again when the peer confirms the announcement.
                            chunk.setAttempts(0);
                            chunk.setFailed(false);
                            Thread thread = new Thread() {
                                public void run() {
                                    try {
                                        // Announces fileSendComplete every 2 s, up to 25 times,
                                        // about 50 s. A confirmation (failed), a final receipt
                                        // (acked) or a missing-list request (pending) stops it.
                                        while (!closing && currentFile!=null && !chunk.isAcked() && !chunk.isFailed() &&
                                                !chunk.isPending() && chunk.getAttempts() < 25) {
                                            Log.v("DP_FlSdBySkt_Test1","sending filesendcomplete fileid="+currentFile.getInfo().getHash());
                                            controller.sendMemberMessage(fileSendComplete, chunk.getPeer(), currentFile.getInfo().getHash());
                                            Thread.sleep(2000);
                                            chunk.incrementAttempts();
                                        }

                                        // 25 unanswered announcements finish the chunk as failed
                                        // and tell the peer.
                                        if (!(closing || chunk.getAttempts() < 25)) {
                                            Log.v("DP_FlSdBySkt_Test1","sending errorinsendingfile fileid="+currentFile.getInfo().getHash());
                                            controller.sendErrorInSending(errorInSending, chunk.getPeer(), currentFile.getInfo().getHash());
                                            Log.v("DP_FlSdBySkt_Test1","startSendingFile receivedAll 1 isError=true, fp=objFileProgress");
                                            finishFile(true, chunk);
                                        } else {
                                            // Otherwise waits up to 60 checks of 2 s, about 120 s,
                                            // for acked or pending. onReceiveDownloadingBlocks
                                            // resets the counter while the peer is still
                                            // receiving, which extends the wait.
                                            chunk.setAttempts(0);
                                            while (!closing && currentFile!=null && !chunk.isAcked() && !chunk.isPending() && chunk.getAttempts() < 60) {
                                                sleep(2000);
                                                chunk.incrementAttempts();
                                            }

                                            // A pending chunk exits quietly because
                                            // requestMissingBlocks now handles it; only a full
                                            // timeout finishes it as failed.
                                            if (!(closing || chunk.getAttempts() < 60)) {
                                                Log.v("DP_FlSdBySkt_Test1","after 120s failed sending fileid="+currentFile.getInfo().getHash());
                                                Log.v("DP_FlSdBySkt_Test1","startSendingFile receivedAll 2 isError=true, fp=objFileProgress");
                                                finishFile(true, chunk);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    finally {
                                        removeThread(currentThread());
                                    }
                                }
                            };
                            addThread(thread);
                            thread.start();
                        }
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Records a recipient's ACKFILE and starts streaming the blocks once every
     * recipient has acknowledged the file.
     */
    public void startSendingAfterAck(ChunkState member, String strFileId){
        try{

            Log.v("DP_FlSdBySkt_Test1","startSendingFile(ClsFileProgress objFileProgress, String strFileId) fileid="+strFileId);
            if(member!=null) {
                // sent stops the re-announcements in initiateFileSending, and attempts restart at
                // 0.
                member.setSent(true);
                member.setAttempts(0);
            }
            // Compares against currentFile again, so an ack for another file is recorded on the
            // chunk but starts nothing.
            if (currentFile.getInfo().getHash().equals(strFileId)) {
                boolean isSent = true;
                for (ChunkState mem : currentFile.getChunks()) {
                    // A chunk counts when it is sent or acked; a chunk already finished by
                    // markMemberDone has both flags.
                    if (!(mem.isSent() || mem.isAcked())) {
                        isSent = false;
                        break;
                    }
                }

                // The retry flag makes streaming start only once per file, even if
                // acknowledgements arrive again.
                if (isSent && !currentFile.isRetry()) {
                    currentFile.setRetry(true);

                    Thread fileThread = new Thread(){
                        public void run(){
                            try {
                                startSendingFile();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                            finally {
                                removeThread(currentThread());
                            }
                        }
                    };
                    addThread(fileThread);
                    fileThread.start();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Registers a file for sending on a background thread. After an optional 3 s delay it builds
     * the transfer with one chunk per peer in lstMembers, derives name and size from the path or
     * URI, calls FileUtils.saveAttachment, posts the outgoing message, and appends the file to
     * sendingFiles before trying to start the queue. Nothing is queued when closing is set or the
     * attachment does not exist. The thread is not registered with addThread.
     */
    public void queueFile(final FileItem channelFile, final int Id, final ArrayList<PeerInfo> lstMembers, final String vcName, final String groupId, final String fileplatform, final boolean isStart){

        try{

            Thread thread = new Thread(){
                public void run(){
                    try {
                        if(isStart)
                            Thread.sleep(3000);
                        if(!closing && FileUtils.attachmentExists(channelFile, context)) {
                            FileTransfer objFile = new FileTransfer();
                            objFile.setCallback(channelFile);

                            ArrayList<ChunkState> lst = new ArrayList<>();

                            // Each recipient gets a fresh ChunkState; a peer listed twice gets two
                            // chunks, and findMember returns the first of them.
                            for (PeerInfo member : lstMembers) {
                                ChunkState mem = new ChunkState();
                                mem.setPeer(member);
                                lst.add(mem);
                            }

                            objFile.setChunks(lst);

                            String fname = "";
                            String len = "0";
                            if(channelFile!=null) {
                                FileSourceType type = channelFile.getType();
                                // Path sources take name and size from the file path; URI sources
                                // use the FileUtils display-name and size lookups on the parsed
                                // URI.
                                if(type==FileSourceType.filepath) {
                                    String srcPath = channelFile.getPath();
                                    if(srcPath!=null && srcPath.length()>0)
                                        fname = FileUtils.getFileName(srcPath);
                                    long flen = FileUtils.getFileSize(srcPath!=null?srcPath:"");
                                    len = String.valueOf(flen);
                                }
                                else if(type==FileSourceType.fileUri) {
                                    String fileUri = channelFile.getUri();
                                    if(fileUri!=null && fileUri.length()>0)
                                        fname = FileUtils.getDisplayName(context, Uri.parse(fileUri));
                                    long flen = FileUtils.getUriFileSize(context, fileUri!=null && fileUri.length()>0? Uri.parse(fileUri) : Uri.parse(""));
                                    len = String.valueOf(flen);
                                }
                            }


                            String fext = FileUtils.getFileExtension(fname);
                            String ftype = FileUtils.getFileCategory(fext);
                            Date dtSent = new Date();
                            String fdate = FileUtils.formatDate(dtSent, "HH:mm");
                            String timestamp = FileUtils.formatUtcDate(dtSent);
                            String from = "out";
                            // The key joins the send time, formatted to the millisecond, with Id,
                            // giving 17 time digits followed by the Id, such as "7".
                            String fkey = FileUtils.formatDate(dtSent, "yyyyMMddHHmmssSSS") + String.valueOf(Id);
                            FileInfo objFileInfo = new FileInfo(controller.getUserId(), fkey, fname, channelFile, len, ftype, 0, blockSize, fdate, timestamp,
                                    from, controller.getLocalMember().getDeviceId(), controller.getLocalMember().getIp(), controller.getLocalMember().getRole(), vcName, groupId, fileplatform,
                                    fkey, 1);

                            objFile.setInfo(objFileInfo);

                            // Base name without its extension, so "report.pdf" gives "report"; a
                            // name without a dot is kept whole.
                            String fname2 = fname != null && fname.lastIndexOf(".") >= 0 ? fname.substring(0, fname.lastIndexOf(".")) : fname;

                            FileItem item = FileUtils.saveAttachment(channelFile, fname, fname2, context);
                            // When saveAttachment returns an item, it replaces the original as
                            // both the callback and the info's listener, and initiateFileSending
                            // later reads the blocks from this callback.
                            if(item!=null) {
                                objFile.setCallback(item);
                                objFile.getInfo().setListener(item);
                            }

                            FileMessage fileData = controller.buildFileMessage(false, objFileInfo, objFile.getCallback(), false);
                            objFile.setSession(fileData);
                            controller.addMessageToList(fileData, false, true);

                            // The file joins the queue before startFileSendingQueue(false, false),
                            // which starts it only if no other file is running.
                            sendingFiles.add(objFile);

                            startFileSendingQueue(false, false);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            thread.start();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addThread(Thread thread) {
        try {
            threads.add(thread);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets closing first so the polling loops exit on their next check, then interrupts the live
     * registered threads to cut their sleeps short. Unregistered threads, such as the
     * processIncomingBlocks worker, stop only through the flag.
     */
    public void close(){
        try{

            setClosing(true);

            try {
                if(threads!=null){
                    for(Thread thread: threads){
                        try {
                            if(thread!=null && thread.isAlive()){
                                thread.interrupt();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                // The list is cleared even if interrupting throws. Threads that finish later call
                // removeThread on the emptied list, which then has no effect.
                if(threads!=null)
                    threads.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Splits a source byte array into block frames annotated with an
     * incrementing index and a checksum of the payload.
     */
    ArrayList<DataBlock> splitIntoBlocks(byte[] filebytes) {
        ArrayList<DataBlock> blocks = new ArrayList<>();
        try {
            // Files larger than one block are cut into blockSize pieces plus a shorter last piece.
            // 3000 bytes give two 1200-byte blocks and one of 600, indexes 0 to 2; 2400 bytes give
            // exactly two blocks.
            if (filebytes.length > blockSize) {
                int blockCount = filebytes.length / blockSize;
                int remainder = filebytes.length % blockSize;


                for (int i = 0; i < blockCount; i++) {
                        int startFp = i * blockSize;

                        // blocks.size() is the next index, so indexes match list positions;
                        // requestMissingBlocks relies on this when it fetches a block by index.
                        blocks.add(buildBlock(startFp, startFp + blockSize, filebytes, blockSize, blocks.size()));
                }
                if (remainder > 0) {
                    blocks.add(buildBlock(blockCount * blockSize, filebytes.length, filebytes, remainder, blocks.size()));
                }
            } else {
                // A file of at most 1200 bytes, an empty one included, becomes a single block
                // built inline, with its index bytes set to zero.
                int i =0;
                DataBlock objBlock = new DataBlock();
                byte[] data = new byte[filebytes.length + 24];
                CryptoHelper encryption = new CryptoHelper();
                byte[] sha1 = encryption.sha1(filebytes);


                objBlock.setIndex(0);

                System.arraycopy(filebytes, 0, data, 24, filebytes.length);
                for (i = 0; i < 4; i++) {
                    data[i] = 0;
                }

                for (i=0; i<20; i++){
                    data[i+4] = sha1[i];
                }

                objBlock.setData(data);
                blocks.add(objBlock);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // If filebytes is null or a step throws, the list returned holds the blocks built so far,
        // possibly none.
        return blocks;
    }


    /**
     * Decrypts and verifies each buffered frame, writes blocks that arrive in
     * order and keeps placeholders for the ones still missing.
     */
    public synchronized void processIncomingBlocks(PeerInfo member){
        try{
            // The transfer's closed flag marks a running drain worker. It is set here under this
            // method's lock and cleared in the worker's finally, so calls that arrive while a
            // worker runs only add to the buffer.
            if(!member.getTransfer().isClosed() && member.getTransfer().getBuffers().size()>0) {

                member.getTransfer().setClosed(true);
                Thread fileThread = new Thread() {
                    public void run() {
                        try {
                            while (!closing && member.getTransfer().getBuffers().size() > 0) {
                                try {
                                    // offset records when the latest frame was handled;
                                    // onReceiveFileSendComplete waits until it is 5 s old before
                                    // judging completeness.
                                    member.getTransfer().setOffset(System.currentTimeMillis());
                                    CryptoHelper encryption = new CryptoHelper();
                                    // Frames are always taken from the head and removed in the
                                    // finally below, even when decryption or parsing throws, so a
                                    // bad frame cannot stall the queue.
                                    byte[] decBlock = encryption.decryptPrefixedBytes(member.getTransfer().getBuffers().get(0), controller.getEncryptKey());
                                    if(decBlock!=null){
                                        int check =0;

                                        byte[] finalBytes2 = new byte[decBlock.length -24];
                                        byte[] finalBytes3 = new byte[4];

                                        byte[] finalBytes = new byte[20];
                                        int s = 0;
                                        // Splits the decrypted frame into bytes 0 to 3 for the
                                        // index, 4 to 23 for the checksum, and the payload from
                                        // byte 24 on, matching the layout buildBlock writes.
                                        for (int j=0; j < decBlock.length; j++){
                                            if(j<=3){
                                                finalBytes3[j] = decBlock[j];
                                            }
                                            else if(j<=23){
                                                finalBytes[check] = decBlock[j];
                                                check++;
                                            }
                                            else {
                                                finalBytes2[s] = decBlock[j];
                                                s++;
                                            }
                                        }


                                        int index = DataUtils.readIntLE(finalBytes3);
                                        // a is the distance from the last written block, which
                                        // onReceiveFileDetails sets to -1, so block 0 arrives with
                                        // a equal to 1.
                                        int a = index - member.getTransfer().getLastBlock();
                                        Log.v("DP_FlSdBySkt_Test2", "received blockIndex="+index);

                                        byte[] sha12 = encryption.sha1(finalBytes2);
                                        int totalBlocks = member.getTransfer().getInfo().getTotalBlocks();
                                        // Frames with an index outside 0 to totalBlocks minus 1,
                                        // or a mismatching checksum, are dropped without being
                                        // counted.
                                        if(sha12!=null && index>=0 && index<totalBlocks){
                                            if(Arrays.equals(finalBytes, sha12)){
                                                // a equal to 1 means the block directly follows the
                                                // written data, so it is written at once; the output
                                                // file is reopened from the callback path when the
                                                // stream is missing.
                                                if(a ==1){

                                                    if(member.getTransfer().getOutputStream()==null){
                                                        member.getTransfer().openFile(member.getTransfer().getCallback().getPath());
                                                    }

                                                    member.getTransfer().writeBlock(finalBytes2, index);

                                                    // Any placeholder or stored copy of this index is
                                                    // discarded, and the received count that drives
                                                    // progress and the completeness check goes up.
                                                    DataBlock temp2 = member.getTransfer().findBlock(index);
                                                    if(temp2!=null) {
                                                        member.getTransfer().getBlocks().remove(temp2);
                                                    }

                                                    member.getTransfer().incrementAttempts();

                                                    // Stored blocks are then flushed from the head while
                                                    // each has data and directly follows the last
                                                    // written block; an empty placeholder stops the
                                                    // flush.
                                                    while(!closing && member.getTransfer().getBlocks().size()>0 &&
                                                            member.getTransfer().getBlocks().get(0).getData()!=null &&
                                                            member.getTransfer().getBlocks().get(0).getIndex() - member.getTransfer().getLastBlock() == 1){

                                                        DataBlock temp3 = member.getTransfer().getBlocks().get(0);
                                                        member.getTransfer().writeBlock(temp3.getData(), temp3.getIndex());
                                                        member.getTransfer().getBlocks().remove(temp3);
                                                    }

                                                    if(closing)
                                                        break;
                                                }
                                                else if(a >1){
                                                    // a above 1 means a gap, measured from the highest
                                                    // stored index if any, else from the last written
                                                    // one. With last written 4, nothing stored and block
                                                    // 8 arriving, placeholders 5, 6 and 7 are appended
                                                    // and block 8 is stored with its data.
                                                    StringBuilder missingStr = new StringBuilder();
                                                    int realIndex = member.getTransfer().getLastBlock();

                                                    if(member.getTransfer().getBlocks()==null){
                                                        member.getTransfer().setBlocks(new ArrayList<DataBlock>());
                                                    }
                                                    int size = member.getTransfer().getBlocks().size();
                                                    if(size>0){
                                                        realIndex = member.getTransfer().getBlocks().get(size -1).getIndex();
                                                        a = index - realIndex;
                                                    }

                                                    if(a >0){
                                                        // Leading empty placeholders, up to the first filled
                                                        // entry, are added to the string as well.
                                                        for(int i=0; !closing && size >0 && i<size && member.getTransfer().getBlocks().get(i).getData()==null; i++){
                                                            missingStr.append(member.getTransfer().getBlocks().get(i).getIndex()).append(",");
                                                        }

                                                        if(closing)
                                                            break;

                                                        // Placeholders fill every index between realIndex
                                                        // and the received one.
                                                        for (int k = 1; k < a; k++) {
                                                            int newIndex = realIndex + k;
                                                            member.getTransfer().getBlocks().add(newBlock(newIndex, null));
                                                            missingStr.append(newIndex).append(",");
                                                        }

                                                        if(missingStr.length()>0) {
                                                            String outStr = missingStr.substring(0, missingStr.length() - 1);

                                                            // The received block is stored behind its
                                                            // placeholders and counted only when the string is
                                                            // non-empty.
                                                            member.getTransfer().getBlocks().add(newBlock(index, finalBytes2));
                                                            member.getTransfer().incrementAttempts();
                                                        }
                                                    }
                                                    else {
                                                        // a at or below 0 after the recount means the index
                                                        // falls inside the stored range, so an empty
                                                        // placeholder for it is filled and counted, while a
                                                        // filled one is left as is.
                                                        DataBlock temp2 = member.getTransfer().findBlock(index);
                                                        if(temp2!=null){
                                                            if(temp2.getData()==null){
                                                                temp2.setData(finalBytes2);
                                                                member.getTransfer().incrementAttempts();
                                                            }
                                                        }
                                                    }
                                                }
                                                else{
                                                    // a at or below 0 against the last written block
                                                    // means the block was already written, so any stored
                                                    // copy is dropped and nothing is counted.
                                                    DataBlock temp2 = member.getTransfer().findBlock(index);
                                                    if(temp2!=null) {
                                                        member.getTransfer().getBlocks().remove(temp2);
                                                    }
                                                }

                                                double diff = member.getTransfer().getInfo().getTotalBlocks();

                                                // Receive progress is the received count over
                                                // totalBlocks, scaled to 80 percent, so 50 of 100
                                                // blocks gives 40.
                                                double fp=(((double)member.getTransfer().getAttempts() / diff) * 100.0) * 0.8;


                                                member.getTransfer().setMode((int) fp);
                                            }
                                        }
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                                finally {
                                    // Removal synchronises on the buffer list, the same lock
                                    // onReceiveFileBytes holds when it adds a frame.
                                    synchronized (member.getTransfer().getBuffers()) {
                                        member.getTransfer().getBuffers().remove(0);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Clears the running flag, then starts a new worker if frames arrived
                            // after the loop's last check.
                            if(member.getTransfer()!=null) {
                                member.getTransfer().setClosed(false);
                                boolean pending;
                                synchronized (member.getTransfer().getBuffers()) {
                                    pending = member.getTransfer().getBuffers().size() > 0;
                                }
                                if(!closing && pending)
                                    processIncomingBlocks(member);
                            }
                        }
                    }
                };
                fileThread.start();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Finds the recipient state of a file by the peer's device id.
     */
    public ChunkState findMember(String iid, FileTransfer file){
        ChunkState state = null;
        try {
            if (file != null && file.getChunks()!= null) {
                for(ChunkState member: file.getChunks()) {
                    // Returns the first chunk whose peer matches, or null when the file is null,
                    // has no chunk list or lacks this peer.
                    if(member.getPeer().getDeviceId().equals(iid)) {
                        state = member;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }



    /**
     * Null data marks a placeholder for a block still missing; the receive code lists such entries
     * in missing-block requests and stops flushing at them.
     */
    public DataBlock newBlock(int index, byte[] dataBytes){
        DataBlock objVideoBlock = new DataBlock();
        objVideoBlock.setIndex(index);
        objVideoBlock.setData(dataBytes);
        return objVideoBlock;
    }
    /**
     * The getters below only return the message type strings defined at the top.
     */
    public String getAckFile() {
        return ackFile;
    }

    public String getDownloadingBlocks() {
        return downloadingBlocks;
    }

    public String getErrorInFileRec() {
        return errorInFileRec;
    }

    public String getErrorInSending() {
        return errorInSending;
    }

    public String getFileSendComplete() {
        return fileSendComplete;
    }

    public String getGotFileSendComplete() {
        return gotFileSendComplete;
    }

    public String getGotReceivedAll() {
        return gotReceivedAll;
    }

    public String getGotRequestedLastMissing() {
        return gotRequestedLastMissing;
    }

    public String getReceivedAll() {
        return receivedAll;
    }

    public String getRequestedLastMissing() {
        return requestedLastMissing;
    }


    /**
     * Records that the peer confirmed the completion announcement for the current file by setting
     * its chunk's failed flag. The announce loops in startSendingFile and requestMissingBlocks
     * test that flag, stop re-sending, and move on to waiting for the final receipt.
     */
    public void markSendComplete(String fileId, String peerId){
        try {
            if(currentFile!=null && currentFile.getInfo()!=null && currentFile.getInfo().getHash().equals(fileId)) {
                ChunkState member = findMember(peerId, currentFile);
                if(member!=null) {
                    Log.v("DP_FlSdBySkt_Test1", "received gotfilesendcomplete fileid="+fileId);
                    member.setFailed(true);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles a recipient's acknowledgement of the file announcement. Acks that name a file other
     * than currentFile, or come from a device that is not among its recipients, are ignored.
     */
    public void onReceiveAckFile(JSONObject objNotfnJson){
        try{
            String deviceId = objNotfnJson.optString("connectionid");
            String fileId = objNotfnJson.optString("data");
            Log.v("DP_FlSdBySkt_Test1","handleReceiveAckFile strFileId="+fileId);

            if (currentFile!=null && currentFile.getInfo()!=null && currentFile.getInfo().getHash().equals(fileId)) {

                ChunkState member = findMember(deviceId, currentFile);
                if(member!=null) {
                    startSendingAfterAck(member, fileId);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The receiver sends this while blocks are still arriving. Resetting the chunk's attempts
     * restarts the chunk-based counters in startSendingFile and the waiting phase of
     * requestMissingBlocks, so a slow transfer is not timed out.
     */
    public void onReceiveDownloadingBlocks(JSONObject objNotfnJson){
        try{
            String deviceId = objNotfnJson.optString("connectionid");
            String fileId = objNotfnJson.optString("data");

            if(currentFile!=null && currentFile.getInfo()!=null && currentFile.getInfo().getHash().equals(fileId)) {
                ChunkState member = findMember(deviceId, currentFile);
                if(member!=null) {
                    Log.v("DP_FlSdBySkt_Test1", "received downloadingblocks fileid="+fileId);
                    member.setAttempts(0);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The receiver reported that it could not take the file, so that peer's chunk is finished as
     * failed. The file id is not read, and the peer is looked up in whichever file is current.
     */
    public void onReceiveErrorInFileRec(JSONObject objNotfnJson){
        try{

            Log.v("DP_FlSdBySkt_Test1","handleReceiveErrorInFileRec :- objNotfnJson="+objNotfnJson.toString());
            String strSenderConnId = objNotfnJson.optString("connectionid");

            Log.v("DP_FlSdBySkt_Test1","handleReceiveErrorInFileRec receivedAll isError=true, fp=getFileProgress(strSenderConnId,objFile)");
            finishFile(true, findMember(strSenderConnId, currentFile));

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Receiver side, when the sender gives up. The partial file is closed, started is set so the
     * completion worker's loops for this transfer stop, the message is marked failed, and the
     * peer's transfer is cleared.
     */
    public void onReceiveErrorInSending(JSONObject objNotfnJson){
        try{
            Log.v("DP_FlSdBySkt_Test2","handleReceiveErrorInSending :- objNotfnJson="+objNotfnJson.toString());

            String senderId = objNotfnJson.optString("connectionid");

            PeerInfo objSelectedFr = controller.findRemoteMember(senderId);
            if(objSelectedFr!=null && objSelectedFr.getTransfer()!=null){

                objSelectedFr.getTransfer().closeFile();
                objSelectedFr.getTransfer().setStarted(true);

                Log.v("DP_FlSdBySkt_Test2","handleReceiveErrorInSending :- file id="+objSelectedFr.getTransfer().getInfo().getHash());

                onFileReceiveResult(false, objSelectedFr.getTransfer().getSession(), null);
                objSelectedFr.setTransfer(null);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Parses one incoming file packet from any routed device and appends it to
     * the member's receive buffer; block ordering and checksum work happens in
     * processIncomingBlocks.
     */
    public void onReceiveFileBytes(byte[] result) {
        try {
            // The header starts with four bytes of decimal text giving the count of 15-byte ids
            // that follow; "0002" puts the payload at byte 4 + 2 × 15 = 34.
            byte[] membersLenB = Arrays.copyOfRange(result, 0, 4);
            String membersLenS = new String(membersLenB, "UTF-8");
            int remoteMembersCount = Integer.parseInt(membersLenS);
            int startFp = 4 + (remoteMembersCount*15);
            String peerId = "";
            // Only the first id is read and used to find the sending peer; with a count of 0 the
            // id stays empty.
            if(remoteMembersCount>=1) {
                byte[] remoteMemb = Arrays.copyOfRange(result, 4, 19);
                peerId = new String(remoteMemb, "UTF-8");
            }

            byte[] rfileBytes = Arrays.copyOfRange(result, startFp, result.length);
            // Payloads of one byte or less are ignored.
            if (rfileBytes.length > 1) {
                PeerInfo peerData = controller.findRemoteMember(peerId);
                if(peerData!=null && peerData.getTransfer()!=null) {

                    if (peerData.getTransfer().getBuffers() == null) {
                        peerData.getTransfer().setBuffers(new ArrayList<byte[]>());
                    }

                    // The first frame of a transfer pins the incoming message once and notifies
                    // the UI.
                    if(peerData.getTransfer().getSession()!=null && !peerData.getTransfer().getSession().isPinned()) {
                        peerData.getTransfer().getSession().setPinned(true);
                        if(controller.getListener()!=null) {
                            controller.getListener().onFileUpdated(peerData.getTransfer().getSession().getMessageCopy());
                        }
                    }

                    // Adding happens under the buffer list's lock, the same one the drain worker
                    // takes when it removes a frame.
                    synchronized (peerData.getTransfer().getBuffers()) {
                        peerData.getTransfer().getBuffers().add(rfileBytes);
                    }
                    processIncomingBlocks(peerData);
                }
            }

        }
        catch (Exception e) {
            Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileBytes e="+e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * File details arrive separately from data so the receiver can create the
     * local attachment placeholder, register the transfer and acknowledge it.
     */
    public void onReceiveFileDetails(JSONObject objNotfnJson){
        try{

            // The value from getSessionKey is passed to findRemoteMember as the peer id.
            FileInfo objFileInfo = controller.buildFileRecord(true, objNotfnJson, null, 0, "", "", "");

            if(objFileInfo!=null) {

                PeerInfo objSelectedFr = controller.findRemoteMember(objFileInfo.getSessionKey());

                if(objSelectedFr!=null){
                    // A repeated announcement for the file already in progress skips setup and
                    // only re-sends the ack below, so blocks received so far are kept.
                    if(objSelectedFr.getTransfer()==null || objSelectedFr.getTransfer().getInfo()==null || objSelectedFr.getTransfer().getInfo().getHash()==null || !objSelectedFr.getTransfer().getInfo().getHash().equals(objFileInfo.getHash())) {
                        if (objSelectedFr.getTransfer()!=null && objSelectedFr.getTransfer().getInfo() != null && objSelectedFr.getTransfer().getInfo().getHash() != null && !objSelectedFr.getTransfer().getInfo().getHash().equals(objFileInfo.getHash())) {
                            // A different file replaces the previous one. If that one was not
                            // fully received, it is closed, marked started so its completion
                            // worker stops, and reported failed.
                            if(!objSelectedFr.getTransfer().isReady()){
                                objSelectedFr.getTransfer().closeFile();
                                objSelectedFr.getTransfer().setStarted(true);

                                Log.v("DP_FlSdBySkt_Test2","handleReceiveFileDetails :- prev file id="+objSelectedFr.getTransfer().getInfo().getHash());
                                onFileReceiveResult(false, objSelectedFr.getTransfer().getSession(), null);
                            }
                            objSelectedFr.setTransfer(null);
                        }

                        FileTransfer objNewFile = new FileTransfer();
                        objNewFile.setInfo(objFileInfo);
                        objNewFile.setChunks(new ArrayList<ChunkState>());

                        // The receiving transfer holds a single chunk, for the sender.
                        ChunkState objMember = new ChunkState();
                        objMember.setPeer(objSelectedFr);
                        objNewFile.getChunks().add(objMember);

                        objSelectedFr.setTransfer(objNewFile);

                        Log.v("DP_FlSdBySkt_Test2","handleReceiveFileDetails :- file id="+objSelectedFr.getTransfer().getInfo().getHash());

                        Date dtReceived = new Date();
                        SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");
                        String strDate = simple.format(dtReceived);
                        String fileExt = objSelectedFr.getTransfer().getInfo().getExtension();
                        // Output goes to a yyyyMMdd subdirectory of FileUtils.baseDir, under a
                        // unique name made for the file's extension.
                        String fileDir = FileUtils.getSubdirectory(FileUtils.baseDir, strDate);
                        String newPath = fileDir + '/' + FileUtils.makeUniqueFileName(fileDir, fileExt);
                        FileItem item2 = new FileItem();
                        item2.setType(FileSourceType.filepath);
                        item2.setPath(newPath);
                        objSelectedFr.getTransfer().setCallback(item2);

                        // lastBlock -1 means nothing has been written, so block 0 is the first to
                        // follow.
                        objSelectedFr.getTransfer().setLastBlock(-1);

                        // The file is opened right away; processIncomingBlocks reopens it from the
                        // callback path if the stream is missing.
                        objSelectedFr.getTransfer().openFile(newPath);
                        objSelectedFr.getTransfer().setBlocks(new ArrayList<DataBlock>());


                        FileMessage fileData =  controller.addIncomingMessage(objSelectedFr.getTransfer().getInfo());
                        objSelectedFr.getTransfer().setSession(fileData);
                    }

                    // The ack is sent for new and repeated announcements alike;
                    // initiateFileSending on the sender keeps announcing until it arrives.
                    controller.sendFileAck(ackFile, objSelectedFr, objFileInfo.getHash());
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Handles the sender's FILESENDCOMPLETE: waits while blocks are still
     * arriving, writes buffered blocks in order, then either confirms that all
     * blocks were received or asks for the missing block indexes.
     */
    public void onReceiveFileSendComplete(JSONObject objNotfnJson){

        try{
            String senderId = objNotfnJson.optString("connectionid");
            String strFileId = objNotfnJson.optString("data");
            Log.v("DP_FlSdBySkt_Test2","handleReceiveFileSendComplete strFileId="+strFileId);

            PeerInfo objSelectedFr = null;
            objSelectedFr = controller.findRemoteMember(senderId);


            // Only acts on the file currently being received from that peer.
            if(objSelectedFr!=null && objSelectedFr.getTransfer()!=null && (objSelectedFr.getTransfer().getInfo()!=null && objSelectedFr.getTransfer().getInfo().getHash().equals(strFileId))) {
                // Confirms the announcement first, which lets the sender stop re-announcing.
                controller.sendFileSendComplete(gotFileSendComplete, objSelectedFr, strFileId);
                // cancelled marks a completeness check in progress, so repeated announcements only
                // get the confirmation. It is cleared again when a missing list is sent, so the
                // next announcement starts a fresh check.
                if(!objSelectedFr.getTransfer().isCancelled()){
                    objSelectedFr.getTransfer().setCancelled(true);
                    final PeerInfo peer = objSelectedFr;
                    final String fileId = strFileId;
                    Thread thread = new Thread(){
                        public void run() {
                            try {
                                // The transfer's state lock lets one completeness check run at a
                                // time for this transfer.
                                synchronized (peer.getTransfer().getStateLock()) {
                                    try {
                                        Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete synchronized");
                                        String strMissingFiles="";

                                        if (peer.getTransfer() != null && peer.getTransfer().getInfo()!=null && peer.getTransfer().getInfo().getHash().equals(fileId)) {

                                            int intBlockCount = peer.getTransfer().getInfo().getTotalBlocks();
                                            Log.v("DP_FlSdBySkt_Test2", "intBlockCount="+intBlockCount+", TotalReceivedCount="+peer.getTransfer().getAttempts());
                                            // A total of 0 blocks is treated as a receive error.
                                            if(intBlockCount>0) {
                                                // attempts counts verified blocks; when it equals
                                                // the total nothing is missing and the gap listing
                                                // below is skipped.
                                                if (intBlockCount != peer.getTransfer().getAttempts()) {

                                                    Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete (intBlockCount != objMember.getObjReceivedFile().getIntTotalReceivedCount())=true");


                                                    //wait accounting for delays
                                                    double diff = ((double)(System.currentTimeMillis()- peer.getTransfer().getOffset())/1000);
                                                    Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete diff="+diff);
                                                    // While the last frame was handled less than 5 s
                                                    // ago, tells the sender every 2 s that blocks are
                                                    // still arriving, which resets its wait counter.
                                                    while (!closing && diff < 5 && peer.getTransfer()!=null && !peer.getTransfer().isStarted() && peer.getTransfer().getInfo().getHash().equals(fileId)) {
                                                        controller.sendDownloadingBlocks(downloadingBlocks, peer, fileId);
                                                        Thread.sleep(2000);
                                                        diff = ((double)(System.currentTimeMillis()- peer.getTransfer().getOffset())/1000);
                                                        Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete diff="+diff);
                                                    }

                                                    // Still short after the wait: empty placeholders are
                                                    // listed, then every index after the highest known
                                                    // one. With 10 blocks in total, last written 6 and
                                                    // nothing stored, the list is "7,8,9,".
                                                    if (peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) && !peer.getTransfer().isStarted() && !closing &&
                                                            intBlockCount != peer.getTransfer().getAttempts() && peer.getTransfer().getBlocks()!=null) {
                                                        for (DataBlock objBlock : peer.getTransfer().getBlocks()) {
                                                            if (objBlock.getData() == null)
                                                                strMissingFiles += objBlock.getIndex() + ",";
                                                        }

                                                        int size = peer.getTransfer().getBlocks().size();
                                                        int realIndex = size>0 ? peer.getTransfer().getBlocks().get(size - 1).getIndex() : peer.getTransfer().getLastBlock();
                                                        if(realIndex!=intBlockCount -1){
                                                            for(int i=realIndex+1; i< intBlockCount; i++){
                                                                strMissingFiles+= i +",";
                                                            }

                                                        }
                                                    }
                                                }

                                                Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete strMissingFiles1=" + strMissingFiles);

                                                // With nothing missing, stored blocks are flushed to
                                                // the file in order first.
                                                if (!closing && strMissingFiles.length() == 0 && peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) && !peer.getTransfer().isStarted()) {

                                                    while (!closing && peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) && !peer.getTransfer().isStarted() &&
                                                            peer.getTransfer().getBlocks().size() > 0 && peer.getTransfer().getBlocks().get(0).getData() != null) {
                                                        DataBlock temp = peer.getTransfer().getBlocks().get(0);
                                                        int a = temp.getIndex() - peer.getTransfer().getLastBlock();
                                                        if (a == 1) {
                                                            peer.getTransfer().writeBlock(temp.getData(), temp.getIndex());
                                                            peer.getTransfer().getBlocks().remove(temp);
                                                        }
                                                        else if (a > 1) {
                                                            // A gap before the head inserts an empty placeholder
                                                            // at the front, which stops the flush.
                                                            DataBlock block = newBlock(peer.getTransfer().getLastBlock()+1, null);
                                                            peer.getTransfer().getBlocks().add(0, block);
                                                        }
                                                        else {
                                                            // Blocks at or below the last written index are
                                                            // stale and dropped.
                                                            peer.getTransfer().getBlocks().remove(temp);
                                                        }
                                                    }

                                                    Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete strMissingFiles3=" + strMissingFiles);
                                                    // Blocks left after the flush are scanned for gaps.
                                                    // Entries at or behind realIndex are removed, with i
                                                    // stepped back to stay in place; a gap inserts a
                                                    // placeholder and lists it; and an empty entry right
                                                    // after realIndex is listed.
                                                    if (!closing && peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) && !peer.getTransfer().isStarted() && peer.getTransfer().getBlocks().size() > 0) {
                                                        int realIndex = peer.getTransfer().getLastBlock();
                                                        int i = 0;
                                                        int a = 0;
                                                        while (peer.getTransfer().getBlocks().size() > i) {
                                                            DataBlock newB = peer.getTransfer().getBlocks().get(i);
                                                            a = newB.getIndex() - realIndex;
                                                            if (a == 1) {
                                                                if (newB.getData() == null)
                                                                    strMissingFiles += newB.getIndex() + ",";
                                                            } else if (a < 1) {
                                                                peer.getTransfer().getBlocks().remove(newB);
                                                                i -= 1;
                                                            } else {
                                                                realIndex += 1;
                                                                DataBlock objBlock = newBlock(realIndex, null);
                                                                peer.getTransfer().getBlocks().add(i, objBlock);
                                                                strMissingFiles += realIndex + ",";
                                                            }
                                                            i++;
                                                        }
                                                    }


                                                    Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete strMissingFiles2=" + strMissingFiles);

                                                    if (!closing && peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) &&
                                                            !peer.getTransfer().isStarted() && strMissingFiles.length() == 0) {
                                                        Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete sendRecievedAll(...)");

                                                        boolean blNotError = true;
                                                        // Every block is on disk: the sender is told,
                                                        // buffers and chunks are cleared, ready marks the
                                                        // transfer finished, and the message is shown as
                                                        // received.
                                                        controller.sendAckMessage(receivedAll, peer, peer.getTransfer().getInfo().getHash());
                                                        if(peer.getTransfer().getBuffers()!=null)
                                                            peer.getTransfer().getBuffers().clear();
                                                        if(peer.getTransfer().getChunks()!=null)
                                                            peer.getTransfer().getChunks().clear();


                                                        peer.getTransfer().setReady(true);

                                                        onFileReceiveResult(blNotError, peer.getTransfer().getSession(), peer.getTransfer().getCallback());

                                                        Thread.sleep(2000);

                                                        // receivedAll is repeated every 2 s, up to 15 more
                                                        // times or about 30 s, until onReceiveReceivedAll
                                                        // marks the transfer complete.
                                                        int i = 0;
                                                        while (!closing && peer.getTransfer() != null && peer.getTransfer().getInfo() != null &&
                                                                peer.getTransfer().getInfo().getHash().equals(fileId) && !peer.getTransfer().isComplete() && i<15) {


                                                            Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete sendRecievedAll(...) attempt 2 onwards");
                                                            controller.sendAckMessage(receivedAll, peer, peer.getTransfer().getInfo().getHash());
                                                            Thread.sleep(2000);
                                                            i++;
                                                        }
                                                    } else if (!closing && peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) &&
                                                            !peer.getTransfer().isStarted()) {

                                                        // Missing blocks remain: cancelled is cleared so the
                                                        // sender's next announcement starts a new check, and
                                                        // the list is requested.
                                                        peer.getTransfer().setCancelled(false);
                                                        Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete sendLastMissingBlock(...)");
                                                        sendLastMissingBlock(peer, strMissingFiles, true);
                                                    }
                                                } else if (!closing && peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) &&
                                                        !peer.getTransfer().isStarted()) {
                                                    peer.getTransfer().setCancelled(false);
                                                    Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete sendLastMissingBlock(...)");
                                                    sendLastMissingBlock(peer, strMissingFiles, true);
                                                }
                                            }
                                            else {
                                                if (!closing && peer.getTransfer() != null && peer.getTransfer().getInfo().getHash().equals(fileId) &&
                                                        !peer.getTransfer().isStarted()) {
                                                    Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete sendErrorInFileRec(...)");
                                                    // Sent with an empty file id; the sender's
                                                    // onReceiveErrorInFileRec finishes this peer as
                                                    // failed.
                                                    controller.sendErrorInFileRec(errorInFileRec, peer, "");
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception e){
                                        Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete thread1 e="+e.getMessage());
                                        e.printStackTrace();
                                    }
                                    finally {
                                        Log.v("DP_FlSdBySkt_Test2", "handleReceiveFileSendComplete finally");
                                        // Only a finished transfer is released here; after a
                                        // missing-list request the transfer stays in place for the
                                        // resend.
                                        if (peer.getTransfer() != null && peer.getTransfer().getInfo() != null && peer.getTransfer().getInfo().getHash().equals(fileId) && peer.getTransfer().isReady()) {
                                            peer.getTransfer().setSession(null);
                                            peer.setTransfer(null);
                                        }
                                    }
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    };

                    addThread(thread);
                    thread.start();
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
