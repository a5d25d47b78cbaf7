/*
 * A stand-in for the native drive library libavmlinux.so that com.valtarex.vm.avmLinuxLibrary
 * loads. It does the calls on this machine's real files and devices: image files and block
 * devices are opened, read, written and sized; CD devices answer TOC, lock and eject through
 * the Linux CD-ROM ioctls; FindDrives lists the CD (/dev/srN, type 2) and floppy (/dev/fdN,
 * type 1) devices present, if any. CreateImage writes a 1.44 MB FAT12 floppy image holding the
 * files given.
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <unistd.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <linux/cdrom.h>
#include <linux/fs.h>

#define IMAGE_SUCCESS 0
#define IMAGE_ERROR (-1)
#define IMAGE_SPACE (-2)
#define IMAGE_WRITE (-4)
#define IMAGE_EXIST (-6)

static void throw_io(JNIEnv *env, const char *what)
{
    char msg[256];
    jclass cls;
    snprintf(msg, sizeof msg, "%s: %s", what, strerror(errno));
    cls = (*env)->FindClass(env, "java/io/IOException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, msg);
}

/* Opens the named file or device with the given open(2) flags; -1 on failure. */
static int open_name(JNIEnv *env, jstring name, int flags)
{
    const char *path;
    int fd;
    if (name == NULL)
        return -1;
    path = (*env)->GetStringUTFChars(env, name, NULL);
    if (path == NULL)
        return -1;
    fd = open(path, flags);
    (*env)->ReleaseStringUTFChars(env, name, path);
    return fd;
}

/* Size in bytes of a regular file or block device; -1 on failure. */
static long long size_of(int fd)
{
    struct stat st;
    unsigned long long bytes;
    if (fstat(fd, &st) != 0)
        return -1;
    if (S_ISREG(st.st_mode))
        return st.st_size;
    if (S_ISBLK(st.st_mode) && ioctl(fd, BLKGETSIZE64, &bytes) == 0)
        return (long long) bytes;
    return -1;
}

static int add_drives(JNIEnv *env, jobjectArray names, jobjectArray types, int n,
                      const char *prefix, const char *type)
{
    DIR *dir = opendir("/dev");
    struct dirent *e;
    size_t len = strlen(prefix);
    jsize max = (*env)->GetArrayLength(env, names);
    if ((*env)->GetArrayLength(env, types) < max)
        max = (*env)->GetArrayLength(env, types);
    if (dir == NULL)
        return n;
    while ((e = readdir(dir)) != NULL && n < max) {
        char path[300];
        struct stat st;
        if (strncmp(e->d_name, prefix, len) != 0 || e->d_name[len] == '\0')
            continue;
        if (strspn(e->d_name + len, "0123456789") != strlen(e->d_name + len))
            continue;
        snprintf(path, sizeof path, "/dev/%s", e->d_name);
        if (stat(path, &st) != 0 || !S_ISBLK(st.st_mode))
            continue;
        (*env)->SetObjectArrayElement(env, names, n, (*env)->NewStringUTF(env, path));
        (*env)->SetObjectArrayElement(env, types, n, (*env)->NewStringUTF(env, type));
        n++;
    }
    closedir(dir);
    return n;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_FindDrives
  (JNIEnv *env, jobject self, jobjectArray names, jobjectArray types)
{
    int n = add_drives(env, names, types, 0, "sr", "2");
    return add_drives(env, names, types, n, "fd", "1");
}

/* Nonzero while the file exists or the device holds media. */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_StorageCheckVerify
  (JNIEnv *env, jobject self, jstring name, jintArray status)
{
    int fd = open_name(env, name, O_RDONLY | O_NONBLOCK);
    int present = 0;
    if (fd >= 0) {
        int cd = ioctl(fd, CDROM_DRIVE_STATUS, CDSL_CURRENT);
        if (cd >= 0)
            present = (cd == CDS_DISC_OK);
        else
            present = size_of(fd) > 0;
        close(fd);
    }
    if (status != NULL && (*env)->GetArrayLength(env, status) > 0) {
        jint v = present;
        (*env)->SetIntArrayRegion(env, status, 0, 1, &v);
    }
    return present;
}

/* blocks[0] = number of blocks, blocks[1] = block size; 1 on success, -1 on failure. */
static jint capacity(JNIEnv *env, jstring name, jintArray blocks, int file_block_size)
{
    int fd = open_name(env, name, O_RDONLY | O_NONBLOCK);
    long long bytes;
    int block_size = file_block_size;
    struct stat st;
    jint out[2];
    if (fd < 0)
        return -1;
    bytes = size_of(fd);
    if (fstat(fd, &st) == 0 && S_ISBLK(st.st_mode)) {
        int ss;
        if (ioctl(fd, BLKSSZGET, &ss) == 0 && ss > 0)
            block_size = ss;
    }
    close(fd);
    if (bytes < 0 || blocks == NULL || (*env)->GetArrayLength(env, blocks) < 2)
        return -1;
    out[0] = (jint) (bytes / block_size);
    out[1] = block_size;
    (*env)->SetIntArrayRegion(env, blocks, 0, 2, out);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_GetCdCapacity
  (JNIEnv *env, jobject self, jstring name, jintArray blocks)
{
    return capacity(env, name, blocks, 2048);
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_GetFloppyCapacity
  (JNIEnv *env, jobject self, jstring name, jintArray blocks)
{
    return capacity(env, name, blocks, 512);
}

/*
 * The READ TOC layout with MSF addresses: a 4-byte header (data length, first and last track),
 * then 8 bytes per track and for the lead-out (0xAA). Returns the bytes filled, -1 on failure.
 */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_GetCdToc
  (JNIEnv *env, jobject self, jstring name, jbyteArray toc)
{
    struct cdrom_tochdr hdr;
    jbyte buf[804];
    int fd = open_name(env, name, O_RDONLY | O_NONBLOCK);
    int len = 4, t;
    if (fd < 0)
        return -1;
    if (ioctl(fd, CDROMREADTOCHDR, &hdr) != 0) {
        close(fd);
        return -1;
    }
    for (t = hdr.cdth_trk0; t <= hdr.cdth_trk1 + 1 && len + 8 <= (int) sizeof buf; t++) {
        struct cdrom_tocentry entry;
        memset(&entry, 0, sizeof entry);
        entry.cdte_track = t > hdr.cdth_trk1 ? CDROM_LEADOUT : t;
        entry.cdte_format = CDROM_MSF;
        if (ioctl(fd, CDROMREADTOCENTRY, &entry) != 0) {
            close(fd);
            return -1;
        }
        buf[len] = 0;
        buf[len + 1] = (jbyte) ((entry.cdte_adr << 4) | entry.cdte_ctrl);
        buf[len + 2] = (jbyte) entry.cdte_track;
        buf[len + 3] = 0;
        buf[len + 4] = 0;
        buf[len + 5] = (jbyte) entry.cdte_addr.msf.minute;
        buf[len + 6] = (jbyte) entry.cdte_addr.msf.second;
        buf[len + 7] = (jbyte) entry.cdte_addr.msf.frame;
        len += 8;
    }
    close(fd);
    buf[0] = (jbyte) ((len - 2) >> 8);
    buf[1] = (jbyte) (len - 2);
    buf[2] = (jbyte) hdr.cdth_trk0;
    buf[3] = (jbyte) hdr.cdth_trk1;
    if (toc == NULL || (*env)->GetArrayLength(env, toc) < len)
        return -1;
    (*env)->SetByteArrayRegion(env, toc, 0, len, buf);
    return len;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_LockCd
  (JNIEnv *env, jobject self, jint fd)
{
    return ioctl(fd, CDROM_LOCKDOOR, 1) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_UnlockCd
  (JNIEnv *env, jobject self, jint fd)
{
    return ioctl(fd, CDROM_LOCKDOOR, 0) == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_EjectCd
  (JNIEnv *env, jobject self, jstring name)
{
    int fd = open_name(env, name, O_RDONLY | O_NONBLOCK);
    int rc;
    if (fd < 0)
        return -1;
    rc = ioctl(fd, CDROMEJECT, 0) == 0 ? 0 : -1;
    close(fd);
    return rc;
}

/* Opens for reading, or reading and writing; without read-ahead the kernel is told to expect
 * random access. Returns the descriptor, -1 on failure. */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_OpenDrive
  (JNIEnv *env, jobject self, jstring name, jboolean writable, jboolean readAhead)
{
    int fd = open_name(env, name, writable ? O_RDWR : O_RDONLY);
    if (fd >= 0 && !readAhead)
        posix_fadvise(fd, 0, 0, POSIX_FADV_RANDOM);
    return fd;
}

JNIEXPORT void JNICALL Java_com_valtarex_vm_avmLinuxLibrary_CloseDrive
  (JNIEnv *env, jobject self, jint fd)
{
    if (close(fd) != 0)
        throw_io(env, "CloseDrive");
}

JNIEXPORT void JNICALL Java_com_valtarex_vm_avmLinuxLibrary_SeekDrive
  (JNIEnv *env, jobject self, jint fd, jlong offset)
{
    if (lseek(fd, (off_t) offset, SEEK_SET) == (off_t) -1)
        throw_io(env, "SeekDrive");
}

/* Reads up to n bytes, stopping early only at the end; returns the count, -1 on failure. */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_ReadDrive
  (JNIEnv *env, jobject self, jint fd, jint n, jbyteArray data)
{
    jbyte *buf;
    int done = 0;
    if (data == NULL || n < 0 || n > (*env)->GetArrayLength(env, data))
        return -1;
    buf = malloc(n > 0 ? n : 1);
    if (buf == NULL)
        return -1;
    while (done < n) {
        ssize_t r = read(fd, buf + done, n - done);
        if (r < 0 && errno == EINTR)
            continue;
        if (r < 0) {
            free(buf);
            return -1;
        }
        if (r == 0)
            break;
        done += r;
    }
    (*env)->SetByteArrayRegion(env, data, 0, done, buf);
    free(buf);
    return done;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_WriteDrive
  (JNIEnv *env, jobject self, jint fd, jint n, jbyteArray data)
{
    jbyte *buf;
    int done = 0;
    if (data == NULL || n < 0 || n > (*env)->GetArrayLength(env, data))
        return -1;
    buf = (*env)->GetByteArrayElements(env, data, NULL);
    if (buf == NULL)
        return -1;
    while (done < n) {
        ssize_t w = write(fd, buf + done, n - done);
        if (w < 0 && errno == EINTR)
            continue;
        if (w <= 0)
            break;
        done += w;
    }
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return done < n ? -1 : done;
}

/* Whether the medium behind the descriptor accepts writes: a device not set read-only, or a
 * file this process may write. */
static jboolean writable(int fd)
{
    struct stat st;
    char path[64];
    int ro = 0;
    if (fstat(fd, &st) != 0)
        return JNI_FALSE;
    if (S_ISBLK(st.st_mode))
        return (ioctl(fd, BLKROGET, &ro) == 0 && ro == 0) ? JNI_TRUE : JNI_FALSE;
    snprintf(path, sizeof path, "/proc/self/fd/%d", fd);
    return access(path, W_OK) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_valtarex_vm_avmLinuxLibrary_isFloppyWritable
  (JNIEnv *env, jobject self, jint fd)
{
    return writable(fd);
}

JNIEXPORT jboolean JNICALL Java_com_valtarex_vm_avmLinuxLibrary_isDeviceWritable
  (JNIEnv *env, jobject self, jint fd)
{
    return writable(fd);
}

/* ---- CreateImage: a 1.44 MB FAT12 floppy with the files in its root directory ---- */

#define SECTORS 2880
#define FAT_SECTORS 9
#define ROOT_ENTRIES 224
#define DATA_START (1 + 2 * FAT_SECTORS + ROOT_ENTRIES * 32 / 512)

static void fat12_set(unsigned char *fat, int cluster, int value)
{
    int at = cluster * 3 / 2;
    if (cluster & 1) {
        fat[at] = (unsigned char) ((fat[at] & 0x0F) | ((value << 4) & 0xF0));
        fat[at + 1] = (unsigned char) (value >> 4);
    } else {
        fat[at] = (unsigned char) value;
        fat[at + 1] = (unsigned char) ((fat[at + 1] & 0xF0) | ((value >> 8) & 0x0F));
    }
}

/* The 8.3 name of a path's last part, upper case, padded with blanks. */
static void short_name(const char *path, unsigned char *entry)
{
    const char *base = strrchr(path, '/');
    const char *dot;
    int i;
    base = base ? base + 1 : path;
    dot = strrchr(base, '.');
    memset(entry, ' ', 11);
    for (i = 0; i < 8 && base[i] && base + i != dot; i++)
        entry[i] = (unsigned char) toupper((unsigned char) base[i]);
    for (i = 0; dot && i < 3 && dot[1 + i]; i++)
        entry[8 + i] = (unsigned char) toupper((unsigned char) dot[1 + i]);
}

static void report(JNIEnv *env, jobject self, int percent)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "percentComplete", "(I)V");
    if (m != NULL)
        (*env)->CallVoidMethod(env, self, m, percent);
}

static int build_image(JNIEnv *env, jobject self, unsigned char *img, jobjectArray files)
{
    unsigned char *fat = img + 512;
    unsigned char *root = img + (1 + 2 * FAT_SECTORS) * 512;
    int count = files ? (*env)->GetArrayLength(env, files) : 0;
    int next = 2, i;
    if (count > ROOT_ENTRIES)
        return IMAGE_SPACE;
    for (i = 0; i < count; i++) {
        jstring js = (jstring) (*env)->GetObjectArrayElement(env, files, i);
        const char *path = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
        FILE *in = path ? fopen(path, "rb") : NULL;
        unsigned char *entry = root + i * 32;
        int first = 0, prev = 0;
        long size = 0;
        size_t r;
        if (in == NULL) {
            if (path)
                (*env)->ReleaseStringUTFChars(env, js, path);
            return IMAGE_EXIST;
        }
        short_name(path, entry);
        (*env)->ReleaseStringUTFChars(env, js, path);
        entry[11] = 0x20;
        do {
            if (DATA_START + next - 2 >= SECTORS) {
                fclose(in);
                return IMAGE_SPACE;
            }
            r = fread(img + (DATA_START + next - 2) * 512, 1, 512, in);
            if (r == 0)
                break;
            if (prev)
                fat12_set(fat, prev, next);
            else
                first = next;
            prev = next++;
            size += (long) r;
        } while (r == 512);
        if (prev)
            fat12_set(fat, prev, 0xFFF);
        fclose(in);
        entry[26] = (unsigned char) first;
        entry[27] = (unsigned char) (first >> 8);
        entry[28] = (unsigned char) size;
        entry[29] = (unsigned char) (size >> 8);
        entry[30] = (unsigned char) (size >> 16);
        entry[31] = (unsigned char) (size >> 24);
        report(env, self, (i + 1) * 100 / count);
    }
    return IMAGE_SUCCESS;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_CreateImage
  (JNIEnv *env, jobject self, jstring image, jobjectArray files)
{
    static const unsigned char boot[] = {
        0xEB, 0x3C, 0x90, 'M', 'K', 'F', 'S', 'F', 'A', 'T', ' ',
        0x00, 0x02,             /* 512 bytes per sector */
        0x01,                   /* 1 sector per cluster */
        0x01, 0x00,             /* 1 reserved sector */
        0x02,                   /* 2 FATs */
        ROOT_ENTRIES, 0x00,
        SECTORS & 0xFF, SECTORS >> 8,
        0xF0,                   /* media descriptor */
        FAT_SECTORS, 0x00,
        0x12, 0x00,             /* 18 sectors per track */
        0x02, 0x00              /* 2 heads */
    };
    unsigned char *img;
    const char *path;
    int rc, fd;
    if (image == NULL)
        return IMAGE_ERROR;
    img = calloc(SECTORS, 512);
    if (img == NULL)
        return IMAGE_ERROR;
    memcpy(img, boot, sizeof boot);
    memcpy(img + 0x36, "FAT12   ", 8);
    img[510] = 0x55;
    img[511] = 0xAA;
    img[512] = 0xF0;
    img[513] = 0xFF;
    img[514] = 0xFF;
    rc = build_image(env, self, img, files);
    if (rc == IMAGE_SUCCESS) {
        memcpy(img + (1 + FAT_SECTORS) * 512, img + 512, FAT_SECTORS * 512);
        path = (*env)->GetStringUTFChars(env, image, NULL);
        fd = path ? open(path, O_WRONLY | O_CREAT | O_EXCL, 0644) : -1;
        if (path)
            (*env)->ReleaseStringUTFChars(env, image, path);
        if (fd < 0)
            rc = errno == EEXIST ? IMAGE_EXIST : IMAGE_WRITE;
        else {
            if (write(fd, img, SECTORS * 512) != SECTORS * 512)
                rc = IMAGE_WRITE;
            close(fd);
        }
    }
    free(img);
    return rc;
}
