# Build step, as Android's Jetifier: SmartRefreshLayout's AARs still name android.support classes; this rewrites
# those names in a jar's class files (constant pool UTF-8 entries) to their AndroidX names.
# usage: python3 jetify.py IN.jar OUT.jar
import sys, struct, zipfile, io
MAP=[("android/support/annotation/","androidx/annotation/"),
("android/support/design/widget/AppBarLayout","com/google/android/material/appbar/AppBarLayout"),
("android/support/design/widget/CoordinatorLayout","androidx/coordinatorlayout/widget/CoordinatorLayout"),
("android/support/v4/app/","androidx/fragment/app/"),
("android/support/v4/content/ContextCompat","androidx/core/content/ContextCompat"),
("android/support/v4/view/ViewPager","androidx/viewpager/widget/ViewPager"),
("android/support/v4/view/","androidx/core/view/"),
("android/support/v4/widget/NestedScrollView","androidx/core/widget/NestedScrollView"),
("android/support/v7/widget/RecyclerView","androidx/recyclerview/widget/RecyclerView")]
def fix(b):
    out=bytearray(b[:10]); n=struct.unpack('>H',b[8:10])[0]; i=10; k=1
    while k<n:
        t=b[i]
        if t==1:
            l=struct.unpack('>H',b[i+1:i+3])[0]; s=b[i+3:i+3+l].decode('utf-8','surrogatepass')
            for a,c in MAP: s=s.replace(a,c).replace(a.replace('/','.'),c.replace('/','.'))
            e=s.encode('utf-8','surrogatepass'); out+=bytes([1])+struct.pack('>H',len(e))+e; i+=3+l
        else:
            size={7:3,9:5,10:5,11:5,8:3,3:5,4:5,5:9,6:9,12:5,15:4,16:3,17:5,18:5,19:3,20:3}[t]
            out+=b[i:i+size]; i+=size
            if t in (5,6): k+=1
        k+=1
    out+=b[i:]; return bytes(out)
src,dst=sys.argv[1],sys.argv[2]
zin=zipfile.ZipFile(src); buf=io.BytesIO(); zout=zipfile.ZipFile(buf,'w',zipfile.ZIP_DEFLATED)
for it in zin.infolist():
    d=zin.read(it.filename)
    if it.filename.endswith('.class'): d=fix(d)
    zout.writestr(it,d)
zout.close(); open(dst,'wb').write(buf.getvalue())
