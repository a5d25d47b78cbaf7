/*
 * Filters a file chooser's listing. Hidden entries are rejected, non-hidden directories are kept
 * so the user can browse into them, and other files pass only if their lower-cased name ends with
 * the stored extension. getDescription builds the filter's label by formatting a bundle pattern
 * from abstractJFrameVM.a with the extension as argument {0}.
 */
package com.valtarex.vm;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.filechooser.FileFilter;

public class JFrameVM_Simple$FileFilterImage extends FileFilter {

    public JFrameVM_Simple$FileFilterImage(JFrameVM_Simple jframevm_simple, String s) {
        
        super();
        frame = jframevm_simple;
        extension = s;
        
    }

    public boolean accept(File file1) {
        
        boolean flag;
        boolean flag1;
        boolean flag2 = JFrameVirtualMedia.H;
        flag = file1.isHidden();
        // Hidden entries are dropped first, so a hidden directory is rejected too.
        flag1 = !flag2 && flag;
        if(flag1)
            return false;
        // When H is true the method ends here and returns the isHidden() result itself.
        if(flag2)
            return flag;
        flag = file1.isDirectory();
        if(!flag2 && flag)
            return true;
        // Only the file name is lower-cased, so matching ignores case only for a lower-case
        // extension: with extension .img, DISK.IMG becomes disk.img and is accepted.
        String s = file1.getName().toLowerCase();
        flag = s.endsWith(extension);
        return flag;
        
    }

    public String getDescription() {
        
        // MessageFormat substitutes extension for {0}; apostrophes in the pattern follow
        // MessageFormat quoting rules.
        String decrypt1 = decryptString("");
        String s = MessageFormat.format(abstractJFrameVM.a.getString(decrypt1), new Object[] {
            extension
        });
        return s;
        
    }

    /**
     * XORs each character with a key selected by index modulo 5; the operation is its own inverse.
     */
    private static String decryptString(String s) {
       char c[] = s.toCharArray();
       
       int len = c.length;
       
       for(int i = 0; i < len; )
       {
           
           switch(i % 5)
           {
           default:
               c[i] ^= '^';
               break;

           case 0: // '\0'
               c[i] ^= '4';
               break;

           case 1: // '\001'
               c[i] ^= '@';
               break;

           case 2: // '\002'
               c[i] ^= 'x';
               break;

           case 3: // '\003'
               c[i] ^= '.';
               break;
           }
           i++;
       }
       
       return new String(c);
    }

    private final JFrameVM_Simple frame;
    /**
     * Suffix compared as given against the lower-cased file name.
     */
    private String extension;

}
