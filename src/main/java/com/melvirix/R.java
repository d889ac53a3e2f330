package com.melvirix;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int orange=0x7f050001;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int ad=0x7f020000;
        public static final int add=0x7f020001;
        public static final int au=0x7f020002;
        public static final int back=0x7f020003;
        public static final int conn=0x7f020004;
        public static final int dd=0x7f020005;
        public static final int del=0x7f020006;
        public static final int du=0x7f020007;
        public static final int exit=0x7f020008;
        public static final int full=0x7f020009;
        public static final int guanyu=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int in=0x7f02000c;
        public static final int ld=0x7f02000d;
        public static final int lu=0x7f02000e;
        public static final int mod=0x7f02000f;
        public static final int out=0x7f020010;
        public static final int rd=0x7f020011;
        public static final int ru=0x7f020012;
        public static final int save=0x7f020013;
        public static final int sd=0x7f020014;
        public static final int su=0x7f020015;
        public static final int tt=0x7f020016;
        public static final int ud=0x7f020017;
        public static final int uu=0x7f020018;
        public static final int white=0x7f020019;
        public static final int zoomout=0x7f02001a;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f060021;
        public static final int about=0x7f06000d;
        public static final int add=0x7f060009;
        public static final int begin=0x7f06001f;
        public static final int buttonBar=0x7f060007;
        public static final int buttonbar=0x7f060013;
        public static final int cancel=0x7f060006;
        public static final int connect=0x7f060008;
        public static final int control=0x7f06001c;
        public static final int del=0x7f06000a;
        public static final int devname=0x7f060000;
        public static final int down=0x7f06001e;
        public static final int exit=0x7f06000c;
        public static final int focusadd=0x7f060018;
        public static final int focusaddsu=0x7f060019;
        public static final int img=0x7f060024;
        public static final int info=0x7f060026;
        public static final int ip=0x7f060001;
        public static final int irisadd=0x7f060016;
        public static final int irissu=0x7f060017;
        public static final int left=0x7f06001b;
        public static final int modify=0x7f06000b;
        public static final int password=0x7f060004;
        public static final int photosrelativelayout=0x7f06000e;
        public static final int popfunclist=0x7f060022;
        public static final int popfuncname=0x7f060023;
        public static final int port=0x7f060002;
        public static final int right=0x7f06001d;
        public static final int save=0x7f060005;
        public static final int stream=0x7f060020;
        public static final int takephoto1=0x7f060011;
        public static final int takephoto2=0x7f06000f;
        public static final int takephoto3=0x7f060012;
        public static final int takephoto4=0x7f060010;
        public static final int text1=0x7f060027;
        public static final int title=0x7f060025;
        public static final int up=0x7f06001a;
        public static final int username=0x7f060003;
        public static final int zoomadd=0x7f060014;
        public static final int zoomsu=0x7f060015;
    }
    public static final class layout {
        public static final int dvrmsg=0x7f030000;
        public static final int main=0x7f030001;
        public static final int main1=0x7f030002;
        public static final int photos=0x7f030003;
        public static final int playvideo=0x7f030004;
        public static final int popfunc=0x7f030005;
        public static final int poplist=0x7f030006;
        public static final int vlist=0x7f030007;
    }
    public static final class string {
        public static final int DVRNAME=0x7f040006;
        public static final int OPFULLSCREEN=0x7f040007;
        public static final int app_name=0x7f040001;
        public static final int exit=0x7f040005;
        public static final int hello=0x7f040000;
        public static final int playp=0x7f040003;
        public static final int playw=0x7f040004;
        public static final int test_name=0x7f040002;
    }
}
