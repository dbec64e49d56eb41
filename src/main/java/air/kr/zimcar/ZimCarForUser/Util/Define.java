package air.kr.zimcar.ZimCarForUser.Util;

public class Define {
    public static boolean IS_TEST; // 테스트 중이면 TRUE, 라이브 중이면 FALSE;
}
