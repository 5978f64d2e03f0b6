package unnamed;

/**
 * The one-time tips of play, by tip id less one. GameScreen.queueAction(id) queues a tip and its
 * paint shows it once per game (the tip-shown flags are saved with the game).
 */
final class Texts {

    private Texts() {
    }

    static final String[] tips = {
        "\u6361\u5230\u91d1\u5e01\u4e86\uff01",                                   // 1 coin
        "\u524d\u9762\u6709\u654c\u4eba\uff0c\u63095\u952e\u7528\u5f39\u5f13\u6253\u5b83\u3002", // 2 enemy ahead
        "",                                                                         // 3
        "\u83b7\u5f97\u52a8\u529b\uff0c\u653b\u51fb\u529b\u53d8\u5f3a\u4e86\uff01", // 4 power-up
        "\u5c0f\u5fc3\u524d\u9762\u7684\u9677\u9631\uff01",                         // 5 trap
        "",                                                                         // 6
        "\u7ad9\u5728\u5e73\u53f0\u4e0a\u53ef\u4ee5\u968f\u5b83\u79fb\u52a8\u3002", // 7 platform
        "",                                                                         // 8
        "\u7ecf\u9a8c\u8db3\u591f\uff0c\u53ef\u4ee5\u5347\u7ea7\u4e86\uff01",       // 9 level up
        "\u6062\u590d\u4e86\u4f53\u529b\u3002",                                     // 10 health
        "\u4f53\u529b\u4e0a\u9650\u589e\u52a0\u4e86\uff01",                         // 11 max health
        "\u751f\u547d\u589e\u52a0\u4e86\u4e00\u6761\uff01",                         // 12 life
        "\u83b7\u5f97\u4e86\u7ecf\u9a8c\u3002",                                     // 13 experience
        "\u8fd9\u79cd\u654c\u4eba\u4f1a\u8eb2\u5f00\uff0c\u770b\u51c6\u518d\u6253\u3002", // 14 dodging enemy
        ""                                                                          // 15
    };
}
