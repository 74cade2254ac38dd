/*
 * Maps a status string reported by a device to a numeric code with one exact, case-sensitive
 * switch on the string. Codes are grouped by their hundreds: 111xx for "ok" and "riskPassword",
 * 112xx for strings such as "deviceBusy", 113xx for "deviceError" and two others, 114xx for
 * strings such as "lowPrivilege", 115xx for "badXmlFormat" alone, 116xx for parameter, address and
 * board strings, 117xx for "rebootRequired" and 118xx for signal, scene and window strings. Any
 * string not listed maps to 11000.
 */
package com.hikvision.ivms4510hd.error;

/**
 * 将设备返回的状态字符串转换为错误码
 */
public final class ErrorCodeMap {

    /**
     * info must not be null, because a switch on a null String throws NullPointerException.
     * Matching uses String equality, so case and spelling must be exactly as written: "ok" gives
     * 11100 but "OK" falls through to 11000. The lookup does not depend on the order of the cases.
     */
    public static int toErrorCode( final String info) {
        int code;
        // Java rejects duplicate case labels, so a string already listed cannot be added again,
        // but nothing checks that a new code is not already in use.
        switch ( info) {
            // The success string maps to 11100, not to 0.
            case "ok":
                code = 11100;
                break;
            // Together with "ok" this is the only 111xx code.
            case "riskPassword":
                code = 11101;
                break;
            // 112xx runs from 11201 to 11204 without gaps.
            case "serviceUnavailable":
                code = 11201;
                break;
            case "upgrading":
                code = 11202;
                break;
            case "deviceBusy":
                code = 11203;
                break;
            case "reConnectIpc":
                code = 11204;
                break;
            // 113xx runs from 11301 to 11303.
            case "deviceError":
                code = 11301;
                break;
            case "badFlash":
                code = 11302;
                break;
            // Only this spelling with a capital U matches; "uninitialized" returns 11000.
            case "Uninitialized":
                code = 11303;
                break;
            // 114xx runs from 11401 to 11409 without gaps.
            case "notSupport":
                code = 11401;
                break;
            case "lowPrivilege":
                code = 11402;
                break;
            case "badAuthorization":
                code = 11403;
                break;
            case "methodNotAllowed":
                code = 11404;
                break;
            case "notSetHdiskRedund":
                code = 11405;
                break;
            case "invalidOperation":
                code = 11406;
                break;
            case "notActivated":
                code = 11407;
                break;
            case "hasActivated":
                code = 11408;
                break;
            case "distributedDevExist":
                code = 11409;
                break;
            // 11501 is the only code in the 115xx block.
            case "badXmlFormat":
                code = 11501;
                break;
            // From here 11621 to 11644 follow, but the address entries are not in numeric order:
            // badIPv4Address 11624, badIPv6Address 11625, conflictIPv4Address 11626,
            // conflictIPv6Address 11627.
            case "badParameters":
                code = 11621;
                break;
            case "badHostAddress":
                code = 11622;
                break;
            case "badXmlContent":
                code = 11623;
                break;
            case "badIPv4Address":
                code = 11624;
                break;
            // Listed before badIPv6Address, but takes the larger code 11627.
            case "conflictIPv6Address":
                code = 11627;
                break;
            case "badIPv6Address":
                code = 11625;
                break;
            case "conflictIPv4Address":
                code = 11626;
                break;
            case "badDomainName":
                code = 11628;
                break;
            case "connectSreverFail":
                code = 11629;
                break;
            case "conflictDomainName":
                code = 11630;
                break;
            case "badPort":
                code = 11631;
                break;
            case "portError":
                code = 11632;
                break;
            case "importErrorData":
                code = 11633;
                break;
            case "badNetMask":
                code = 11634;
                break;
            case "badVersion":
                code = 11635;
                break;
            case "badDevType":
                code = 11636;
                break;
            case "badLanguage":
                code = 11637;
                break;
            case "incorrentUserNameOrPassword":
                code = 11638;
                break;
            case "invalidStoragePoolOfCloudServer":
                code = 11639;
                break;
            case "noFreeSpaceOfStoragePool":
                code = 11640;
                break;
            // Separate from "riskPassword" (11101); the prefixed string has its own code, 11641.
            case "ixc_riskPassword":
                code = 11641;
                break;
            case "fileFormatError":
                code = 11642;
                break;
            case "fileContentError":
                code = 11643;
                break;
            case "UnSupportCapture":
                code = 11644;
                break;
            // Board and wall strings take 11601 to 11620, the lower part of the same 116xx block,
            // so 11601 to 11644 are all used once with no overlap.
            case "subBoardNotActivated":
                code = 11601;
                break;
            case "subBoardNotExist":
                code = 11602;
                break;
            case "subBoardAlreadyExist":
                code = 11603;
                break;
            case "subBoardRegOther":
                code = 11604;
                break;
            case "screenAlreadyBinded":
                code = 11605;
                break;
            case "serialAlreadyBinded":
                code = 11606;
                break;
            case "subBoardOffline":
                code = 11607;
                break;
            case "screenNotBinded":
                code = 11608;
                break;
            case "theWndCannotHasLcdAndLedOutput":
                code = 11609;
                break;
            case "oneBoardOneWall":
                code = 11610;
                break;
            case "ledResolutionMismatched":
                code = 11611;
                break;
            case "cannotMirrorIfWallHasAreas":
                code = 11612;
                break;
            case "lcdWallAndLedWallCannotMirror":
                code = 11613;
                break;
            case "wndSizeTooSmall":
                code = 11614;
                break;
            case "audioMatrixAreaCannotCross":
                code = 11615;
                break;
            case "splitWndNotSupportRoam":
                code = 11616;
                break;
            case "baseMapDispTimeOfCircleErr":
                code = 11617;
                break;
            case "baseMapNumOfCircleLimit":
                code = 11618;
                break;
            case "baseMapCircleNumLimit":
                code = 11619;
                break;
            case "areaCannotCrossLcdLedOutputs":
                code = 11620;
                break;
            // 11701 is the only 117xx code.
            case "rebootRequired":
                code = 11701;
                break;
            // 118xx runs from 11801 to 11848, each code used once.
            case "openSigNoOp":
                code = 11801;
                break;
            case "repeatSigName":
                code = 11802;
                break;
            case "maxSigNum":
                code = 11803;
                break;
            case "invalidSignal":
                code = 11804;
                break;
            case "maxSceneNum":
                code = 11805;
                break;
            case "repeatSceneName":
                code = 11806;
                break;
            case "curSceneUsing":
                code = 11807;
                break;
            case "invalidScene":
                code = 11808;
                break;
            case "playbackTaken":
                code = 11809;
                break;
            case "winNotFillScreenOrCrossScreen":
                code = 11810;
                break;
            case "multiWinOneScreen":
                code = 11811;
                break;
            case "notSupportDivision":
                code = 11812;
                break;
            case "coverSubWin":
                code = 11813;
                break;
            case "winMaxInputBoardSig":
                code = 11814;
                break;
            case "diffTypeOutputBoard":
                code = 11815;
                break;
            case "openOpenedWin":
                code = 11816;
                break;
            case "maxWinNum":
                code = 11817;
                break;
            case "noIdleDecChan":
                code = 11818;
                break;
            case "errorCutBlkNum":
                code = 11819;
                break;
            case "errorWinLayer":
                code = 11820;
                break;
            case "outBdDataFlow":
                code = 11821;
                break;
            case "ctrlInvalidWin":
                code = 11822;
                break;
            case "winSizeError":
                code = 11823;
                break;
            case "maxSameSigWinNum":
                code = 11824;
                break;
            case "noIdleMtxBindChan":
                code = 11825;
                break;
            case "sameSigWinStrideLimit":
                code = 11826;
                break;
            case "maxWinArea":
                code = 11827;
                break;
            case "jointNotSupportDivision":
                code = 11828;
                break;
            case "notMoveSubWin":
                code = 11829;
                break;
            case "notSupportRoam":
                code = 11830;
                break;
            case "devNotSupportRoam":
                code = 11831;
                break;
            case "splitWindowNumNotSupport":
                code = 11832;
                break;
            case "cancelWndOpenKeepAttrFirst":
                code = 11833;
                break;
            case "ledModeNotSupportSplit":
                code = 11834;
                break;
            case "cancelWndTopKeepAttrFirst":
                code = 11835;
                break;
            case "notSupportVerticalScreens":
                code = 11836;
                break;
            case "maxVirtualLedHeight":
                code = 11837;
                break;
            case "maxVirtualLedWidth":
                code = 11838;
                break;
            case "notSupportVirtualLed":
                code = 11839;
                break;
            case "outOfDisplayArea":
                code = 11840;
                break;
            case "planRunningNoOp":
                code = 11841;
                break;
            case "decChanDuplicateBinding":
                code = 11842;
                break;
            case "cannotMirrorIfWallHasNoWnd":
                code = 11843;
                break;
            // These two entries are out of order: baseMapCircleSameName takes 11845 and the
            // following maxOSDNum takes 11844.
            case "baseMapCircleSameName":
                code = 11845;
                break;
            case "maxOSDNum":
                code = 11844;
                break;
            case "theNumberOfTimeLEDLimitedInWall":
                code = 11846;
                break;
            case "polymerizePortUsed":
                code = 11847;
                break;
            case "cannotMirrorIfHasSplitWnd":
                code = 11848;
                break;
            // Any unlisted string ends here with 11000, which is below every listed code, so
            // callers can tell an unknown status from a mapped one.
            default:
                code = 11000;
                break;
        }
        return code;
    }

}
