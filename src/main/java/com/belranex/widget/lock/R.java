package com.belranex.widget.lock;

public final class R {
  private R() {}

  public static final class attr {
    public static final int autoClear = 0x7f03003c;
    public static final int colorInner = 0x7f0300eb;
    public static final int colorNodeOn = 0x7f0300ec;
    public static final int colorOutter = 0x7f0300fc;
    public static final int lineColor = 0x7f030294;
    public static final int lineWidth = 0x7f030297;
    public static final int nodeAreaExpand = 0x7f030318;
    public static final int nodeOnAnim = 0x7f030319;
    public static final int nodeSize = 0x7f03031a;
    public static final int sideNodeCount = 0x7f03038a;
    private attr() {}
  }

  public static final class styleable {
    public static final int LockPatternView_autoClear = 0;
    public static final int LockPatternView_colorInner = 1;
    public static final int LockPatternView_colorNodeOn = 2;
    public static final int LockPatternView_colorOutter = 3;
    public static final int LockPatternView_lineColor = 4;
    public static final int LockPatternView_lineWidth = 5;
    public static final int LockPatternView_nodeAreaExpand = 6;
    public static final int LockPatternView_nodeOnAnim = 7;
    public static final int LockPatternView_nodeSize = 8;
    public static final int LockPatternView_sideNodeCount = 9;
    public static final int[] LockPatternView = new int[] {
      0x7f03003c,
      0x7f0300eb,
      0x7f0300ec,
      0x7f0300fc,
      0x7f030294,
      0x7f030297,
      0x7f030318,
      0x7f030319,
      0x7f03031a,
      0x7f03038a
    };
    private styleable() {}
  }
}
