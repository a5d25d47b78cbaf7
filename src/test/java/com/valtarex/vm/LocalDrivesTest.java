/*
 * Exercises LocalDrives with image files in a temporary folder. It covers adding ISO and IMG
 * images, their block count and read-only flag, and mapping. It reads and writes sectors through
 * the native library handle, derives CHS geometry from a FAT boot sector, and refuses a repeated
 * or unknown image. The images hold a pattern that depends on position, so a sector read from the
 * wrong offset fails the comparison.
 */
package com.valtarex.vm;

import static org.junit.jupiter.api.Assertions.*;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LocalDrivesTest {

    @TempDir
    File dir;

    private File image(String name, int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++)
            data[i] = (byte) (i * 31 + i / 512);
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    private LocalDrive add(LocalDrives drives, int type, File f, int sectorSize) throws Exception {
        // The block count is the file length divided by the sector size, rounded down: 3·2048+100
        // bytes at 2048 gives 3, so the partial sector at the end is not counted.
        drives.addDriveFromImageFile(type, f.getAbsolutePath(), sectorSize, (int) (f.length() / sectorSize));
        // The last index is taken as the drive just added.
        return drives.getLocalDriveByIndex(drives.getNumberLocalDrives() - 1);
    }

    @Test
    void isoIsListedAndItsSectorsReadBack() throws Exception {
        File iso = image("disc.iso", 3 * 2048 + 100);
        LocalDrives drives = new LocalDrives(false);
        // Type 5 is used with .iso files here, and the drive comes back read-only even though
        // LocalDrives was built with false.
        LocalDrive drive = add(drives, 5, iso, 2048);
        assertEquals(iso.getAbsolutePath(), drive.getName());
        assertEquals(3, drive.getNumberOfBlocks());
        assertTrue(drive.isReadOnly());

        // Mapping to remote slot 0 makes the drive the one found for that slot and the only mapped
        // drive.
        drive.setMapping(0);
        assertSame(drive, drives.getRemoteDriveToLocalDriveMapping(0));
        assertEquals(1, drives.getNumberOfMappedDrives());

        InterfaceNativeLibrary lib = LocalDrives.getNativeLibrary();
        int handle = lib.openDrive(drive.getName(), false, false);
        byte[] sector = new byte[2048];
        // Offset 2·2048 = 4096 is the start of the third and last whole sector.
        lib.seekDrive(handle, 2 * 2048L);
        assertEquals(2048, lib.readDrive(handle, sector));
        lib.closeDrive(handle);
        byte[] file = Files.readAllBytes(iso.toPath());
        assertArrayEquals(Arrays.copyOfRange(file, 2 * 2048, 3 * 2048), sector);
    }

    @Test
    void imgWrittenThroughTheLibraryChangesTheFile() throws Exception {
        File img = image("floppy.img", 2880 * 512);
        LocalDrive drive = add(new LocalDrives(false), 6, img, 512);
        assertFalse(drive.isReadOnly());
        // A second LocalDrives built with true adds the same writable file as read-only, so the
        // constructor flag overrides the image type.
        assertTrue(add(new LocalDrives(true), 6, img, 512).isReadOnly());

        InterfaceNativeLibrary lib = LocalDrives.getNativeLibrary();
        byte[] sector = new byte[512];
        Arrays.fill(sector, (byte) 0x5A);
        // Opened with writing enabled; the 0x5A sector goes to offset 7·512 = 3584.
        int handle = lib.openDrive(drive.getName(), true, false);
        lib.seekDrive(handle, 7 * 512L);
        assertEquals(512, lib.writeDrive(handle, sector));
        lib.closeDrive(handle);
        byte[] file = Files.readAllBytes(img.toPath());
        assertArrayEquals(sector, Arrays.copyOfRange(file, 7 * 512, 8 * 512));
        // An unchanged length shows that the write replaced bytes in place without growing or
        // truncating the file.
        assertEquals(2880 * 512, file.length);
    }

    @Test
    void fatBootSectorGivesItsGeometry() throws Exception {
        // FAT16 volume of 65536 sectors: 256 sectors per FAT, 32 sectors per track, 64 heads
        File img = new File(dir, "fat16.img");
        // The three values at 0x16 are little-endian 16-bit words: 256, 32 and 64.
        RandomAccessFile f = new RandomAccessFile(img, "rw");
        f.setLength(65536 * 512L);
        f.write(new byte[] { (byte) 0xEB, 0x3C, (byte) 0x90 });
        f.seek(0x16);
        f.write(new byte[] { 0, 1, 32, 0, 64, 0 });
        f.close();
        LocalDrive drive = add(new LocalDrives(false), 6, img, 512);
        InterfaceNativeLibrary lib = LocalDrives.getNativeLibrary();
        int handle = lib.openDrive(drive.getName(), false, false);
        drive.queryCHS(handle);
        lib.closeDrive(handle);
        // Cylinders are 65536 sectors / (64 heads · 32 sectors) = 32.
        assertEquals("32/64/32", drive.getNumberOfCylinders() + "/" + drive.getNumberOfHeads() + "/" + drive.getNumberOfSectors());
    }

    @Test
    void duplicateOrUnknownImageIsRefused() throws Exception {
        File iso = image("twice.iso", 2048);
        LocalDrives drives = new LocalDrives(false);
        add(drives, 5, iso, 2048);
        // Counted after the first add, so both refusals can be shown to leave the list as it was.
        int count = drives.getNumberLocalDrives();
        assertTrue(drives.isFileAlreadyInList(iso.getAbsolutePath()));
        assertThrows(ExceptionRequestFailed.class, () -> add(drives, 5, iso, 2048));
        // A new file with type 3 is refused as well, so a path that is not repeated can still be
        // rejected.
        assertThrows(ExceptionRequestFailed.class, () -> add(drives, 3, image("other.iso", 2048), 2048));
        assertEquals(count, drives.getNumberLocalDrives());
    }
}
