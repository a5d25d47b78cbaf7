/*
 * Walks an encoded video stream without drawing: doDecompress reads videoSize bytes per call,
 * takes each byte's top three bits as a command and prints each step with the running pixel
 * position imageDataIndex. Run commands NC, CA and CL are gathered over continuation bytes and
 * handed to processRunLengthCommand, which advances the position and clears the run state. The
 * position, pending run and MS extension state survive between calls, so packets must arrive in
 * stream order, and bof resets them for a new frame.
 */
package com.valtarex.kvm.dvc7;

import java.io.DataInputStream;
import java.io.IOException;

//
// <b>Description</b>:
//    <Text>
//     This class walks a DVC7 video stream and prints the decoded commands.
//
public class DumpDvc7
{
    /**
     ** Class members
     */
    int targetWidth = 1024;
    /**
     * With targetWidth this sets the frame: 1024 x 768 = 786432 pixels, used to sanity-check run
     * counts and the position at end of frame.
     */
    int targetHeight = 768;
    int frameNumber = 0;
    int sequenceNumber = 0;
    private boolean PRINT_DATA = false;
    private boolean PRINT_COMMANDS = true;
    /**
     * Set by an NC run longer than 0x80000 pixels and cleared on bof; while set, each call ends by
     * recording bottomY.
     */
    private boolean newPixelsInParts;
    private int oldY = 0;
    private int bottomY = 0;
    /**
     * Row-major pixel position in the frame, xSize pixels per row.
     */
    private int imageDataIndex = 0;
    private int saveStartImageDataIndex = 0; // for debug
    /**
     * Continuation bytes seen for the current run; the next one's count bits are shifted left by
     * countRepeats * RC_SIZE.
     */
    private byte countRepeats = 0;
    private boolean repeatFlag = false;
    private int repeatCountAccumulater = 0;
    /**
     * Command of the previous byte; starting at BF, which equals no run command, makes the first
     * NC, CA or CL byte open a new run.
     */
    private byte commandType = VideoCommands.BF;
    /**
     * When true, runs and MS extensions left open at packet end carry into the next call; when
     * false, each call starts fresh.
     */
    private boolean dvcType4 = true; // else dvc 3
    private boolean msFlag = false;
    int m_stepCount = 0;
    int m_msCount;

    public DumpDvc7()
    {

        dvcType4 = dvcType4;

    }

    public void doDecompress(DataInputStream dataInputStream, int videoSize, boolean bof, boolean eof) throws ArrayIndexOutOfBoundsException,
            IOException
    {
        int counter = 0;
        int words = 0;
        int bytesRead = 0;
        int bytesStart = 0; // debug

        int xSize = 0;
        int ySize = 0;

        xSize = targetWidth;
        ySize = targetHeight;

        System.out.println(" New Packet BOF(" + bof + "), EOF(" + eof + ").");

        if (!dvcType4)
        {
            commandType = VideoCommands.BF;
            msFlag = false;
        }

        // on every bof flag + observed initial commands
        if (bof)
        {
            // A new frame restarts at pixel 0 and drops any pending run or MS extension.
            imageDataIndex = 0;
            commandType = VideoCommands.BF;
            newPixelsInParts = false;
            oldY = 0;
            msFlag = false;
            repeatFlag = false;
        }

        counter = 0;

        bytesRead = 0;

        saveStartImageDataIndex = imageDataIndex; // save for debug

        for (;;)
        {

            byte byteMask;
            byte command;

            if (m_stepCount >= 4658)
            {
                oldY = 123455;
            }
            // Grab the next byte from the stream or buffer
            words = dataInputStream.readUnsignedByte();

            if (PRINT_DATA)
            {
                System.out.print(" 0x" + Integer.toHexString(words));
                if (++counter >= 32)
                {
                    counter = 0;
                    System.out.println();
                }
            }

            bytesRead++;

            // Extension bytes carry no command; each adds 7 pixels and one with bit 0x80 clear
            // ends the sequence, so MS with bit 0x10 then 0x85, 0x03 advances 4 + 7 + 7 = 18.
            if (msFlag)
            {
                // decode something and process
                m_msCount += 7;

                imageDataIndex += 7; // worst case

                byteMask = (byte) 0x80;
                if ((words & byteMask) == 0)
                { // msflag done now

                    System.out.println("" + m_stepCount++ + " - MS extended( " + (m_msCount + 4) + "), imageDataIndex = "
                            + imageDataIndex);
                    m_msCount = 0;
                    msFlag = false;
                }

                if (bytesRead < videoSize)
                {
                    continue; // get another byte
                }

                // else finish up with EOF stuff
                break;
            }
            else
            {

                // Decode the command
                byteMask = VideoCommands.CMD_MASK;
                // Bytes from 0x80 up give a negative command that matches no case and reach the
                // pixel check in default.
                command = (byte) (words & byteMask);

                if (repeatFlag)
                { // previous run length command
                    // A same-command byte extends the run with its five count bits above those
                    // gathered: NC 0x03 then 0x02 gives 3 | (2 << 5) = 67, drawn as 69 pixels.
                    if (command == commandType)
                    { // new command == last command
                        countRepeats++;
                        repeatCountAccumulater = repeatCountAccumulater
                                | ((words & VideoCommands.RC_MASK) << (countRepeats * VideoCommands.RC_SIZE));

                        if (repeatCountAccumulater > (xSize * ySize))
                        {
                            System.out.println("Decompress: ERROR: Bad repeat count=" + repeatCountAccumulater + " frameNumber="
                                    + frameNumber + " sequenceNumber=" + sequenceNumber);
                        }

                        // The packet ended on a continuation byte; the run is flushed now unless
                        // dvcType4 holds it for a later packet, and the flush clears repeatFlag so
                        // the end-of-packet check cannot repeat it.
                        if (bytesRead >= videoSize)
                        {

                            if (bytesRead > videoSize)
                            {
                                System.out.println("Decompress: ERROR2: bytesRead > videoSize, bytesRead=" + bytesRead + ", videoSize="
                                        + videoSize + " frameNumber=" + frameNumber + " sequenceNumber=" + sequenceNumber);
                            }

                            if (!dvcType4 || eof)
                            {
                                // process the last repeat command
                                processRunLengthCommand(repeatCountAccumulater, commandType, xSize);
                            }

                        }
                    }
                    else
                    {
                        // done with multipart repeat command

                        // process previous repeat command
                        processRunLengthCommand(repeatCountAccumulater, commandType, xSize);
                    }
                }

                switch (command)
                {
                    case VideoCommands.CA: // CA above, CL to left, NC, no copy
                        // fallthrough OK
                    case VideoCommands.CL:
                        // fallthrough OK
                    case VideoCommands.NC:

                        // Only a change of command opens a new run; while one is open, a
                        // same-command byte was already taken above as a continuation.
                        if (command != commandType)
                        { // start of command that
                          // might have multiple
                          // parts
                            repeatCountAccumulater = (words & VideoCommands.RC_MASK);
                            repeatFlag = true;
                            countRepeats = 0;
                        }

                        break;

                    case VideoCommands.MS: // extended pixel sequence

                        if (PRINT_COMMANDS) ;

                        // minimum sequence length
                        imageDataIndex += 4;

                        // Bit 0x10 says extension bytes follow; without it the sequence is exactly
                        // 4 pixels.
                        if ((words & 0x00000010) != 0)
                        {
                            msFlag = true; // get more sets of 7 bytes
                        }
                        else
                        {

                            System.out.println("" + m_stepCount++ + " - MS(4),  imageDataIndex = " + imageDataIndex);

                        }

                        break;

                    default:
                        byteMask = VideoCommands.MP;
                        // Any byte with bit 0x80 set makes one pixel.
                        if ((words & byteMask) != 0)
                        { // if mp command
                          // return the next pixel
                            if (PRINT_COMMANDS)
                            {
                                System.out.println("" + m_stepCount++ + " - MP(" + words + "), imageDataIndex = " + imageDataIndex);
                            }

                            imageDataIndex++;
                            break;
                        }
                        else
                        {
                            System.err.println("Unknown video command received, got: " + command);
                            dataInputStream.close();
                            System.exit(0);
                        }
                }

                // Stored after the switch so the next byte is compared with this one for run
                // continuation.
                commandType = command;

                if (bytesRead >= videoSize)
                { // end of this packet

                    // An open run is flushed at packet end only when dvcType4 is false or at end
                    // of frame; otherwise it waits for continuation bytes in the next packet.
                    if (repeatFlag && (!dvcType4 || eof))
                    {
                        // process repeat command
                        processRunLengthCommand(repeatCountAccumulater, commandType, xSize);
                    }

                    if (msFlag && !dvcType4)
                    {
                        System.out.println("" + m_stepCount++ + " - MS(4),  imageDataIndex = " + imageDataIndex);
                    }

                }

                if (bytesRead >= videoSize)
                {
                    break; // loop to next packet
                }

            } // end if not MSflag

        }

        if (bytesRead > videoSize)
        {
            System.out.println("Decompress: ERROR: bytesRead > videoSize, bytesRead=" + bytesRead + ", videoSize=" + videoSize
                    + " frameNumber=" + frameNumber + " sequenceNumber=" + sequenceNumber);
        }

        // A finished frame should have advanced the position to exactly xSize * ySize; any other
        // total is logged.
        if (dvcType4 && eof)
        {
            if (imageDataIndex != (xSize * ySize))
            {
                System.out
                        .println("Decompress: eof with imageDataIndex=" + imageDataIndex + " frameNumber=" + frameNumber + " sequenceNumber="
                                + sequenceNumber);
            }

        }

        if (newPixelsInParts)
        {
            // Rows touched, rounded up: position 1025 with xSize 1024 gives (1025 + 1023) / 1024 =
            // 2.
            bottomY = (imageDataIndex + xSize - 1) / xSize;
        }

    }

    /**
     * Encoded counts are the run length minus 2, so a count of 0 advances 2 pixels. Ending by
     * clearing repeatFlag and countRepeats lets the caller's later checks see the run as finished.
     */
    void processRunLengthCommand(int runCount, int commandType, int xSize)
    {
        int temp;
        int index;
        int savedRun = runCount + 2;
        runCount += 2;

        switch (commandType)
        {
            case VideoCommands.NC: // large runs may be drawn in parts

                // Very long runs mark the frame as drawn in parts and set oldY to the row found
                // from the run's end.
                if (runCount > 0x80000)
                {

                    oldY = ((imageDataIndex + runCount - (xSize - 1)) / xSize);

                    newPixelsInParts = true;

                    temp = (imageDataIndex + xSize - 1);
                }

                imageDataIndex += runCount;
                System.out.println("" + m_stepCount++ + " - NC(" + savedRun + "), imageDataIndex = " + imageDataIndex);

                break;

            case VideoCommands.CA: // copy above

                // Copy above needs a full row before the position and copy left needs one earlier
                // pixel; these checks only log, and the position still advances.
                if (imageDataIndex < xSize)
                {
                    System.out.println("ERROR: copy above index = " + imageDataIndex);
                }

                for (index = runCount; index > 0; index--)
                {
                    imageDataIndex += 1;
                }

                System.out.println("" + m_stepCount++ + " - CA(" + savedRun + "), imageDataIndex = " + imageDataIndex);

                break;

            case VideoCommands.CL: // copy left

                if (imageDataIndex < 1)
                {
                    System.out.println("ERROR: copy left index = " + imageDataIndex);
                }

                for (index = runCount; index > 0; index--)
                {

                    imageDataIndex += 1;
                }

                System.out.println("" + m_stepCount++ + " - CL(" + savedRun + "), imageDataIndex = " + imageDataIndex);
                break;

            case VideoCommands.MS:

                break;

            default:

                break;
        }

        // clear run repeat stuff
        repeatFlag = false;
        countRepeats = 0;

    }

    public boolean areNewPixelsInParts()
    {
        return (newPixelsInParts);
    }

    /**
     * Commands occupy a byte's top three bits (CMD_MASK); RC_MASK keeps the five low run-count
     * bits and RC_SIZE is the shift per continuation byte. MS shares BF's value.
     */
    class VideoCommands
    {
        private static final byte BF = (byte) 0x60;
        private static final byte NC = (byte) 0x00; // no copy
        private static final byte CA = (byte) 0x40; // copy above
        private static final byte CL = (byte) 0x20; // copy left
        private static final byte MP = (byte) 0x80; // make pixel
        private static final byte EF = (byte) 0x70; // end of frame
        private static final byte MS = (byte) 0x60; // pixel sequence - same value as BF
        private static final byte CMD_MASK = (byte) 0xE0; // command bits
        private static final byte RC_MASK = (byte) 0x1F;
        private static final byte RC_SIZE = 5;
    }
}
