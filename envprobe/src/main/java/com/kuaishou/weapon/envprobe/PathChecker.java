/*
 * Packs one existence bit per path into an int; for {a, b, c} with only c present, the result is 1
 * << 2 = 4.
 */
package com.kuaishou.weapon.envprobe;

import java.io.File;

class PathChecker {

    /**
     * Bit i is set when paths[i] exists, so the receiver decodes the mask by position.
     */
    static int check(String[] paths) {
        int mask = 0;
        for (int i = 0; i < paths.length; i++) {
            if (new File(paths[i]).exists()) {
                mask |= (1 << i);
            }
        }
        return mask;
    }
}
