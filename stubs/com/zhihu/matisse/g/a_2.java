// Stand-in for Matisse's OnCheckedListener (obfuscated g.a_2, not served): told when "original" is toggled.
package com.zhihu.matisse.g;

public interface a_2 {
    void a(boolean isChecked);
}
