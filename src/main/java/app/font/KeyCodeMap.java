package app.font;

public class KeyCodeMap {

    //  klaviso koda paverčia vidiniu simboliu
    public char mapKeyCode(int keyCode) {
        //  vidinis simbolis, pakeičiantis fizinį paspaudimą
        char uniqueChar;

        switch (keyCode) {
            case -1:
                uniqueChar = '\u0005';
                break;
            case -2:
                uniqueChar = '\u0006';
                break;
            case -3:
                uniqueChar = '\u0003';
                break;
            case -4:
                uniqueChar = '\u0004';
                break;
            case -5:
                uniqueChar = '\u0002';
                break;
            case -6:
                uniqueChar = '\0';
                break;
            case -7:
                uniqueChar = '\u0001';
                break;
            case -8:
                uniqueChar = '\t';
                break;
            default:
                uniqueChar = '\b';
                break;
        }

        return uniqueChar;
    }
}
