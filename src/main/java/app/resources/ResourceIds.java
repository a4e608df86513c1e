/*
 * Holds fixed tables of integer attribute ids grouped into numbered sets, together with int
 * constants that name the position of one id inside one set. A caller picks a set array and uses
 * the matching ATTRS_n_INDEX_k constant as a position into that same array, so ATTRS_26_INDEX_23
 * is meant for ATTRS_26 and for no other set. Nothing is computed here, and nothing changes after
 * class initialization unless some caller writes into an array. The same id can sit at different
 * positions in different sets: 2130903338 is at position 3 in ATTRS_11, 4 in ATTRS_45, 6 in
 * ATTRS_106 and 9 in ATTRS_68. A position constant therefore cannot be reused across sets.
 */
package app.resources;

/**
 * Attribute id sets for styled attributes, each followed by the positions of
 * single attributes within that set.
 */
public final class ResourceIds {

    /**
     * The public static final modifiers fix only the reference. The 29 elements can still be
     * written by any code, and every reader shares this one array, so a change to an element is
     * seen everywhere. Its ids run in ascending order, from 2130903099 up to 2130903895.
     */
    public static final int[] ATTRS_1 = new int[]{2130903099, 2130903106, 2130903107, 2130903254, 2130903255, 2130903256, 2130903257, 2130903258, 2130903259, 2130903297, 2130903313, 2130903314, 2130903338, 2130903421, 2130903428, 2130903434, 2130903435, 2130903438, 2130903451, 2130903469, 2130903595, 2130903660, 2130903704, 2130903711, 2130903712, 2130903792, 2130903795, 2130903885, 2130903895};
    /**
     * Its only id, 16842931, is also position 0 of ATTRS_40 and of ATTRS_62. Each field is its own
     * array object, so sharing an id does not mean sharing storage.
     */
    public static final int[] ATTRS_2 = new int[]{16842931};
    public static final int[] ATTRS_3 = new int[]{16843071};
    /**
     * A zero-length set. Looping over it does nothing, and reading any element, such as
     * ATTRS_4[0], throws ArrayIndexOutOfBoundsException. No position constant in this class refers
     * to it.
     */
    public static final int[] ATTRS_4 = new int[0];
    /**
     * Five of its six ids also appear in ATTRS_1, but at other positions: 2130903421 is at 3 here
     * and at 13 in ATTRS_1. Counting positions in one set says nothing about the other.
     */
    public static final int[] ATTRS_5 = new int[]{2130903099, 2130903106, 2130903214, 2130903421, 2130903795, 2130903895};
    public static final int[] ATTRS_6 = new int[]{2130903357, 2130903457};
    public static final int[] ATTRS_7 = new int[]{16842994, 2130903153, 2130903154, 2130903584, 2130903585, 2130903656, 2130903756, 2130903758};
    /**
     * Holds the same six ids in the same order as ATTRS_109, yet the two fields are distinct
     * arrays. Comparing them with == gives false while Arrays.equals gives true, and writing into
     * one leaves the other unchanged.
     */
    public static final int[] ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its second id, 16843161, is the only entry of ATTRS_110 and the first entry of ATTRS_10.
     */
    public static final int[] ATTRS_9 = new int[]{16842960, 16843161};
    public static final int[] ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Eight entries, every position named by ATTRS_11_INDEX_0 through ATTRS_11_INDEX_7. Position 3
     * holds 2130903338 and position 7, the last, holds 2130903786.
     */
    public static final int[] ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130903338, 2130903358, 2130903574, 2130903575, 2130903786};
    public static final int[] ATTRS_12 = new int[]{2130903780, 2130903781, 2130903783, 2130903784};
    /**
     * Two entries: ATTRS_13_INDEX_0 reads 2130903571 and ATTRS_13_INDEX_1 reads 2130903572.
     */
    public static final int[] ATTRS_13 = new int[]{2130903571, 2130903572};
    public static final int[] ATTRS_14 = new int[]{16843033, 2130903771, 2130903883, 2130903884};
    public static final int[] ATTRS_15 = new int[]{16843074, 2130903879, 2130903880, 2130903881};
    public static final int[] ATTRS_16 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Ends with 2130903403, 2130903411, 2130903835 and 2130903863, the four ids that also close
     * ATTRS_116. There they sit at positions 12 to 15; here they sit at 15, 16, 19 and 20, because
     * 2130903491 and 2130903577 fall between them.
     */
    public static final int[] ATTRS_17 = new int[]{16842804, 2130903093, 2130903094, 2130903095, 2130903096, 2130903097, 2130903322, 2130903323, 2130903324, 2130903325, 2130903327, 2130903328, 2130903329, 2130903330, 2130903381, 2130903403, 2130903411, 2130903491, 2130903577, 2130903835, 2130903863};
    /**
     * The largest set shown here. Two smaller ids, 16842839 and 16842926, come first, then ids
     * from 2130903040 upward, so the order is ascending from the first entry.
     */
    public static final int[] ATTRS_18 = new int[]{16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054, 2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903074, 2130903075, 2130903076, 2130903077, 2130903078, 2130903092, 2130903129, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903156, 2130903157, 2130903169, 2130903178, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903235, 2130903236, 2130903243, 2130903269, 2130903310, 2130903311, 2130903312, 2130903315, 2130903317, 2130903332, 2130903333, 2130903335, 2130903336, 2130903337, 2130903434, 2130903449, 2130903580, 2130903581, 2130903582, 2130903583, 2130903586, 2130903587, 2130903588, 2130903589, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903682, 2130903683, 2130903684, 2130903703, 2130903705, 2130903715, 2130903717, 2130903718, 2130903719, 2130903738, 2130903739, 2130903740, 2130903741, 2130903768, 2130903769, 2130903802, 2130903846, 2130903848, 2130903849, 2130903850, 2130903852, 2130903853, 2130903854, 2130903855, 2130903858, 2130903859, 2130903897, 2130903898, 2130903899, 2130903900, 2130903929, 2130903938, 2130903939, 2130903940, 2130903941, 2130903942, 2130903943, 2130903944, 2130903945, 2130903946, 2130903947};
    /**
     * Seven entries, each named by a constant from ATTRS_19_INDEX_0 to ATTRS_19_INDEX_6.
     * ATTRS_19_INDEX_3 reads 2130903436, so inserting an id before that one would shift positions
     * 3 to 6 and leave four constants pointing at the wrong ids.
     */
    public static final int[] ATTRS_19 = new int[]{2130903100, 2130903110, 2130903112, 2130903436, 2130903628, 2130903664, 2130903928};
    public static final int[] ATTRS_20 = new int[]{16843065, 2130903426, 2130903452, 2130903637, 2130903749, 2130903751, 2130903907, 2130903910, 2130903912};
    /**
     * Its last three ids, at positions 8 to 10, make up the whole of ATTRS_54, where they sit at 0
     * to 2.
     */
    public static final int[] ATTRS_21 = new int[]{2130903108, 2130903338, 2130903369, 2130903370, 2130903371, 2130903372, 2130903373, 2130903429, 2130903676, 2130903678, 2130903679};
    /**
     * Twelve entries. 2130903484 is at position 9 here, which is also its position as the last
     * entry of ATTRS_71, although the other entries of the two sets differ.
     */
    public static final int[] ATTRS_22 = new int[]{2130903108, 2130903338, 2130903461, 2130903464, 2130903466, 2130903467, 2130903470, 2130903482, 2130903483, 2130903484, 2130903490, 2130903635};
    /**
     * Thirteen entries, positions 0 to 12. Constants ATTRS_23_INDEX_0 to ATTRS_23_INDEX_11 name
     * all but the last. ATTRS_23_INDEX_10 reads 2130903416, and ATTRS_23_INDEX_11 reads
     * 2130903744, the same id found at position 0 of ATTRS_75 and at 37 of ATTRS_26.
     */
    public static final int[] ATTRS_23 = new int[]{16843840, 2130903108, 2130903119, 2130903120, 2130903121, 2130903122, 2130903123, 2130903125, 2130903126, 2130903127, 2130903416, 2130903744, 2130903747};
    public static final int[] ATTRS_24 = new int[]{2130903080};
    public static final int[] ATTRS_25 = new int[]{16843071, 16843072, 2130903160, 2130903161, 2130903162, 2130903164, 2130903165, 2130903166, 2130903260, 2130903261, 2130903263, 2130903264, 2130903266};
    /**
     * Forty-two entries: seven smaller ids at positions 0 to 6, then 35 larger ones. Positions 7
     * to 20 hold fourteen ids from 2130903172 to 2130903189, and 21 to 24 hold 2130903194,
     * 2130903195, 2130903196 and 2130903198, so ATTRS_26_INDEX_23 reads 2130903196 and
     * ATTRS_26_INDEX_24 reads 2130903198.
     */
    public static final int[] ATTRS_26 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903172, 2130903173, 2130903176, 2130903177, 2130903179, 2130903180, 2130903181, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903188, 2130903189, 2130903194, 2130903195, 2130903196, 2130903198, 2130903207, 2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903349, 2130903427, 2130903439, 2130903443, 2130903726, 2130903744, 2130903747, 2130903753, 2130903860, 2130903864};
    /**
     * Seven entries named by ATTRS_27_INDEX_0 to ATTRS_27_INDEX_6. 2130903742 is at position 4
     * here but at 1 in ATTRS_69. 2130903760 is last in both: position 6 here, 2 there.
     */
    public static final int[] ATTRS_27 = new int[]{2130903171, 2130903190, 2130903191, 2130903192, 2130903742, 2130903759, 2130903760};
    public static final int[] ATTRS_28 = new int[]{2130903453, 2130903455, 2130903456};
    /**
     * Two entries, 2130903203 and 2130903206, read by ATTRS_29_INDEX_0 and ATTRS_29_INDEX_1.
     */
    public static final int[] ATTRS_29 = new int[]{2130903203, 2130903206};
    /**
     * Its middle id, 2130903620 at position 1, is the single entry of ATTRS_95. ATTRS_30_INDEX_1
     * and ATTRS_95_INDEX_0 therefore reach the same id through different arrays and with different
     * values.
     */
    public static final int[] ATTRS_30 = new int[]{2130903204, 2130903620, 2130903743};
    /**
     * Seventeen entries, every one named by a constant from ATTRS_31_INDEX_0 to ATTRS_31_INDEX_16.
     * Positions 3 to 9 hold the consecutive ids 2130903360 to 2130903366, so ATTRS_31_INDEX_9
     * reads 2130903366, while ATTRS_31_INDEX_10 jumps to 2130903631.
     */
    public static final int[] ATTRS_31 = new int[]{2130903218, 2130903219, 2130903267, 2130903360, 2130903361, 2130903362, 2130903363, 2130903364, 2130903365, 2130903366, 2130903631, 2130903733, 2130903735, 2130903787, 2130903885, 2130903886, 2130903896};
    public static final int[] ATTRS_32 = new int[]{2130903500, 2130903501};
    public static final int[] ATTRS_33 = new int[]{16843173, 16843551, 2130903081};
    public static final int[] ATTRS_34 = new int[]{16843015, 2130903151, 2130903158, 2130903159};
    /**
     * Shares most of its ids, in the same order, with ATTRS_38. ATTRS_38 adds 16843189, 16843190
     * and 2130903309 and lacks the final 2130903930, so positions drift between the two: 16843551
     * is at 13 here and at 15 in ATTRS_38.
     */
    public static final int[] ATTRS_35 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903084, 2130903114, 2130903115, 2130903116, 2130903168, 2130903250, 2130903321, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903650, 2130903651, 2130903690, 2130903697, 2130903916, 2130903918, 2130903930};
    public static final int[] ATTRS_36 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130903114, 2130903115, 2130903116, 2130903168, 2130903247, 2130903250, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401, 2130903493, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903567};
    public static final int[] ATTRS_37 = new int[]{2130903252, 2130903701};
    public static final int[] ATTRS_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903084, 2130903114, 2130903115, 2130903116, 2130903168, 2130903250, 2130903309, 2130903321, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387, 2130903388, 2130903389, 2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903395, 2130903397, 2130903398, 2130903399, 2130903400, 2130903401, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903650, 2130903651, 2130903690, 2130903697, 2130903916, 2130903918};
    public static final int[] ATTRS_39 = new int[]{2130903487, 2130903785};
    public static final int[] ATTRS_40 = new int[]{16842931, 2130903496, 2130903497, 2130903499, 2130903547, 2130903558, 2130903559};
    public static final int[] ATTRS_41 = new int[]{2130903091, 2130903291, 2130903292, 2130903293, 2130903294, 2130903295, 2130903296, 2130903298, 2130903299};
    public static final int[] ATTRS_42 = new int[]{2130903089, 2130903090, 2130903113, 2130903221, 2130903326, 2130903415, 2130903767, 2130903867};
    public static final int[] ATTRS_43 = new int[]{2130903217, 2130903338, 2130903367, 2130903427, 2130903753, 2130903757};
    /**
     * Its first id, 2130903117, is the whole of ATTRS_46, so ATTRS_44_INDEX_0 and
     * ATTRS_46_INDEX_0, both 0, select the same id from two arrays. ATTRS_44_INDEX_1 reads
     * 2130903118.
     */
    public static final int[] ATTRS_44 = new int[]{2130903117, 2130903118};
    /**
     * Seventeen entries, starting with 16842766. ATTRS_45_INDEX_4 reads 2130903338, the same id
     * ATTRS_11_INDEX_3 reads from ATTRS_11, and positions 13 and 14 hold 2130903744 and
     * 2130903747.
     */
    public static final int[] ATTRS_45 = new int[]{16842766, 2130903108, 2130903109, 2130903128, 2130903338, 2130903349, 2130903374, 2130903375, 2130903427, 2130903437, 2130903630, 2130903710, 2130903726, 2130903744, 2130903747, 2130903753, 2130903924};
    public static final int[] ATTRS_46 = new int[]{2130903117};
    public static final int[] ATTRS_47 = new int[]{2130903478, 2130903578};
    public static final int[] ATTRS_48 = new int[]{2130903404, 2130903405, 2130903406, 2130903407, 2130903408, 2130903409};
    public static final int[] ATTRS_49 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903402, 2130903410, 2130903411, 2130903412, 2130903923};
    /**
     * Three entries, all named by ATTRS_50_INDEX_0 to ATTRS_50_INDEX_2. The last, 2130903413, is
     * the only id above 16843264 in this set.
     */
    public static final int[] ATTRS_50 = new int[]{16843017, 16843264, 2130903413};
    public static final int[] ATTRS_51 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTRS_52 = new int[]{16843173, 16844052};
    public static final int[] ATTRS_53 = new int[]{2130903083, 2130903145, 2130903268, 2130903288, 2130903674, 2130903727, 2130903728, 2130903731, 2130903932};
    public static final int[] ATTRS_54 = new int[]{2130903676, 2130903678, 2130903679};
    /**
     * Eighteen entries. Positions 1 to 11 match ATTRS_122 entry for entry, shifted by one, so
     * position k+1 here holds what ATTRS_122 holds at k: for k = 0 both give 16843552.
     */
    public static final int[] ATTRS_55 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903290, 2130903414, 2130903650, 2130903652, 2130903916, 2130903918};
    /**
     * Twenty entries that agree with ATTRS_58 through position 15. After that this set holds
     * 2130903934 to 2130903937 while ATTRS_58 holds 2130903933 to 2130903936, so 2130903934 sits
     * at 16 here and at 17 there.
     */
    public static final int[] ATTRS_56 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903290, 2130903414, 2130903650, 2130903652, 2130903916, 2130903918, 2130903934, 2130903935, 2130903936, 2130903937};
    public static final int[] ATTRS_57 = new int[]{2130903290, 2130903321, 2130903414, 2130903485, 2130903652, 2130903690, 2130903692, 2130903693, 2130903694, 2130903695, 2130903761, 2130903916};
    public static final int[] ATTRS_58 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130903290, 2130903414, 2130903650, 2130903652, 2130903916, 2130903918, 2130903933, 2130903934, 2130903935, 2130903936};
    public static final int[] ATTRS_59 = new int[]{2130903414, 2130903652, 2130903653, 2130903654, 2130903666, 2130903668, 2130903669, 2130903920, 2130903921, 2130903922};
    public static final int[] ATTRS_60 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130903114, 2130903115, 2130903116, 2130903168, 2130903250, 2130903505, 2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512, 2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903519, 2130903520, 2130903521, 2130903522, 2130903523, 2130903524, 2130903525, 2130903526, 2130903527, 2130903528, 2130903529, 2130903530, 2130903531, 2130903532, 2130903533, 2130903534, 2130903535, 2130903537, 2130903538, 2130903539, 2130903540, 2130903541, 2130903542, 2130903543, 2130903544, 2130903545, 2130903546, 2130903548, 2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554, 2130903555, 2130903629, 2130903633, 2130903636, 2130903640};
    public static final int[] ATTRS_61 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130903314, 2130903316, 2130903634, 2130903752};
    public static final int[] ATTRS_62 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_63 = new int[]{2130903450, 2130903454};
    public static final int[] ATTRS_64 = new int[]{16843436, 16843437};
    public static final int[] ATTRS_65 = new int[]{2130903101, 2130903102, 2130903103, 2130903104};
    public static final int[] ATTRS_66 = new int[]{2130903597, 2130903598, 2130903599, 2130903600, 2130903601};
    public static final int[] ATTRS_67 = new int[]{16843296};
    /**
     * Twenty-one entries. ATTRS_68_INDEX_8 reads 2130903276 and ATTRS_68_INDEX_9 reads 2130903338.
     * Positions 17 and 18 hold 2130903744 and 2130903747, the pair that also makes up ATTRS_75.
     */
    public static final int[] ATTRS_68 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903108, 2130903109, 2130903276, 2130903338, 2130903438, 2130903440, 2130903441, 2130903442, 2130903444, 2130903445, 2130903726, 2130903744, 2130903747, 2130903788, 2130903789};
    public static final int[] ATTRS_69 = new int[]{2130903170, 2130903742, 2130903760};
    /**
     * Ten entries. For example, ATTRS_70_INDEX_6 reads 2130903716 and ATTRS_70_INDEX_9, the last
     * position, reads 2130903950.
     */
    public static final int[] ATTRS_70 = new int[]{16843277, 2130903300, 2130903301, 2130903302, 2130903303, 2130903663, 2130903716, 2130903948, 2130903949, 2130903950};
    /**
     * Ten entries, all named by ATTRS_71_INDEX_0 to ATTRS_71_INDEX_9. Its first four ids equal
     * positions 1 to 4 of ATTRS_68, so ATTRS_71_INDEX_0 (value 0) and ATTRS_68_INDEX_1 (value 1)
     * both reach 16843191. ATTRS_71_INDEX_8 reads 2130903480.
     */
    public static final int[] ATTRS_71 = new int[]{16843191, 16843192, 16843193, 16843194, 2130903462, 2130903471, 2130903472, 2130903479, 2130903480, 2130903484};
    public static final int[] ATTRS_72 = new int[]{16843237, 2130903163, 2130903172, 2130903174, 2130903175, 2130903176, 2130903726, 2130903744, 2130903747, 2130903782, 2130903788, 2130903789};
    /**
     * ATTRS_73 and ATTRS_74 hold the same two ids in the same order, each with its own position
     * constants. They stay separate arrays, so a write to one is not seen through the other. Their
     * second id, 2130903926, is also the only entry of ATTRS_113.
     */
    public static final int[] ATTRS_73 = new int[]{2130903158, 2130903926};
    public static final int[] ATTRS_74 = new int[]{2130903158, 2130903926};
    /**
     * This pair also appears inside larger sets at other positions: 11 and 12 of ATTRS_23, 37 and
     * 38 of ATTRS_26, 13 and 14 of ATTRS_45, and 17 and 18 of ATTRS_68. Applying ATTRS_75_INDEX_0
     * to any of those arrays reads an unrelated id.
     */
    public static final int[] ATTRS_75 = new int[]{2130903744, 2130903747};
    /**
     * ATTRS_76 and ATTRS_77 differ only at position 0: 16843958 here, 16842804 there. Positions 1
     * and 2 hold the same ids in both, so ATTRS_76_INDEX_2 and ATTRS_77_INDEX_2 both reach
     * 2130903577.
     */
    public static final int[] ATTRS_76 = new int[]{16843958, 16844159, 2130903577};
    public static final int[] ATTRS_77 = new int[]{16842804, 16844159, 2130903577};
    public static final int[] ATTRS_78 = new int[]{2130903205, 2130903486};
    public static final int[] ATTRS_79 = new int[]{2130903659};
    public static final int[] ATTRS_80 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ATTRS_81 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903053, 2130903071, 2130903073, 2130903082, 2130903253, 2130903444, 2130903445, 2130903665, 2130903750, 2130903902};
    public static final int[] ATTRS_82 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903709, 2130903790};
    public static final int[] ATTRS_83 = new int[]{2130903641, 2130903642, 2130903643, 2130903644, 2130903645, 2130903646};
    public static final int[] ATTRS_84 = new int[]{2130903084, 2130903321, 2130903649, 2130903651, 2130903690, 2130903916};
    public static final int[] ATTRS_85 = new int[]{2130903667, 2130903670};
    public static final int[] ATTRS_86 = new int[]{2130903087, 2130903289, 2130903493, 2130903647, 2130903650, 2130903754};
    public static final int[] ATTRS_87 = new int[]{2130903304, 2130903494};
    public static final int[] ATTRS_88 = new int[]{2130903832, 2130903833, 2130903834};
    public static final int[] ATTRS_89 = new int[]{16842964, 16842973, 16843039, 2130903338, 2130903420, 2130903461, 2130903463, 2130903465, 2130903466, 2130903467, 2130903468, 2130903471, 2130903472, 2130903473, 2130903474, 2130903475, 2130903476, 2130903477, 2130903481, 2130903484, 2130903635, 2130903744, 2130903747};
    public static final int[] ATTRS_90 = new int[]{2130903202, 2130903831};
    public static final int[] ATTRS_91 = new int[]{2130903318, 2130903319, 2130903320, 2130903576, 2130903625, 2130903632, 2130903655, 2130903662, 2130903671, 2130903903, 2130903904, 2130903905};
    public static final int[] ATTRS_92 = new int[]{16843126, 16843465, 2130903673};
    public static final int[] ATTRS_93 = new int[]{2130903779};
    public static final int[] ATTRS_94 = new int[]{16842972, 16843551, 2130903536, 2130903650, 2130903930};
    public static final int[] ATTRS_95 = new int[]{2130903620};
    public static final int[] ATTRS_96 = new int[]{2130903638, 2130903927};
    public static final int[] ATTRS_97 = new int[]{2130903675, 2130903681};
    public static final int[] ATTRS_98 = new int[]{16842948, 16842987, 16842993, 2130903376, 2130903377, 2130903378, 2130903379, 2130903380, 2130903495, 2130903725, 2130903766, 2130903772};
    public static final int[] ATTRS_99 = new int[]{2130903458};
    public static final int[] ATTRS_100 = new int[]{2130903124};
    /**
     * 16843296, at position 2 here, is the only id of ATTRS_67, where ATTRS_67_INDEX_0 reads it.
     */
    public static final int[] ATTRS_101 = new int[]{16842970, 16843039, 16843296, 16843364, 2130903207, 2130903246, 2130903305, 2130903417, 2130903446, 2130903492, 2130903713, 2130903714, 2130903736, 2130903737, 2130903791, 2130903799, 2130903931};
    /**
     * Ten entries, all named by ATTRS_102_INDEX_0 to ATTRS_102_INDEX_9. The ids skip 2130903276,
     * so position 4 reads 2130903275 and position 5 reads 2130903277: a constant counts entries,
     * not steps in id value. 2130903276 itself is at position 8 of ATTRS_68.
     */
    public static final int[] ATTRS_102 = new int[]{2130903271, 2130903272, 2130903273, 2130903274, 2130903275, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281};
    public static final int[] ATTRS_103 = new int[]{2130903260, 2130903261, 2130903262, 2130903263, 2130903264, 2130903265, 2130903266, 2130903744, 2130903747, 2130903788, 2130903789};
    public static final int[] ATTRS_104 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130903418, 2130903419, 2130903488, 2130903489, 2130903868, 2130903869, 2130903870, 2130903871, 2130903872, 2130903876, 2130903877, 2130903878, 2130903882, 2130903907, 2130903908, 2130903909, 2130903911};
    public static final int[] ATTRS_105 = new int[]{2130903763, 2130903764, 2130903765};
    public static final int[] ATTRS_106 = new int[]{16843039, 2130903072, 2130903085, 2130903105, 2130903108, 2130903109, 2130903338, 2130903626};
    public static final int[] ATTRS_107 = new int[]{16842930, 16843126, 16843131, 16843362, 2130903704};
    public static final int[] ATTRS_108 = new int[]{16842960, 2130903251};
    public static final int[] ATTRS_109 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ATTRS_110 = new int[]{16843161};
    public static final int[] ATTRS_111 = new int[]{2130903306};
    public static final int[] ATTRS_112 = new int[]{16843044, 16843045, 16843074, 2130903755, 2130903770, 2130903800, 2130903801, 2130903803, 2130903873, 2130903874, 2130903875, 2130903906, 2130903913, 2130903914};
    public static final int[] ATTRS_113 = new int[]{2130903926};
    public static final int[] ATTRS_114 = new int[]{16842754, 16842994, 16843087};
    /**
     * Twenty-six entries, all named by ATTRS_115_INDEX_0 to ATTRS_115_INDEX_25. Positions 0 to 22
     * hold an unbroken run, so there id = 2130903804 + position; position 22 gives 2130903826. The
     * run then resumes at 2130903828, so position 23 reads 2130903828 and position 25 reads
     * 2130903830.
     */
    public static final int[] ATTRS_115 = new int[]{2130903804, 2130903805, 2130903806, 2130903807, 2130903808, 2130903809, 2130903810, 2130903811, 2130903812, 2130903813, 2130903814, 2130903815, 2130903816, 2130903817, 2130903818, 2130903819, 2130903820, 2130903821, 2130903822, 2130903823, 2130903824, 2130903825, 2130903826, 2130903828, 2130903829, 2130903830};
    /**
     * Sixteen entries. Ten smaller ids fill positions 0 to 9, then 16843692 and 16844165 sit at 10
     * and 11. 2130903403, 2130903411, 2130903835 and 2130903863 fill 12 to 15.
     */
    public static final int[] ATTRS_116 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903403, 2130903411, 2130903835, 2130903863};
    public static final int[] ATTRS_117 = new int[]{2130903861};
    /**
     * Sixty-three entries, positions 0 to 62, the longest set with position constants in this
     * class. To trace ATTRS_118_INDEX_34: three smaller ids fill positions 0 to 2, runs of 11, 6,
     * 6 and 7 ids fill 3 to 32, and 2130903359 is at 33, so 34 reads 2130903422.
     */
    public static final int[] ATTRS_118 = new int[]{16842766, 16842906, 16843088, 2130903134, 2130903135, 2130903136, 2130903137, 2130903138, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903282, 2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346, 2130903350, 2130903351, 2130903352, 2130903353, 2130903354, 2130903355, 2130903356, 2130903359, 2130903422, 2130903423, 2130903424, 2130903425, 2130903430, 2130903431, 2130903432, 2130903433, 2130903685, 2130903686, 2130903687, 2130903688, 2130903689, 2130903698, 2130903699, 2130903700, 2130903706, 2130903707, 2130903708, 2130903744, 2130903747, 2130903774, 2130903775, 2130903776, 2130903777, 2130903778, 2130903796, 2130903797, 2130903798};
    /**
     * Three entries named by ATTRS_119_INDEX_0 to ATTRS_119_INDEX_2. 16842804 at position 0 is
     * also the first id of ATTRS_16, ATTRS_17, ATTRS_26, ATTRS_77 and ATTRS_121.
     */
    public static final int[] ATTRS_119 = new int[]{16842804, 2130903347, 2130903348};
    public static final int[] ATTRS_120 = new int[]{16842927, 16843072, 2130903152, 2130903215, 2130903216, 2130903254, 2130903255, 2130903256, 2130903257, 2130903258, 2130903259, 2130903595, 2130903596, 2130903627, 2130903635, 2130903657, 2130903658, 2130903704, 2130903792, 2130903793, 2130903794, 2130903885, 2130903887, 2130903888, 2130903889, 2130903890, 2130903891, 2130903892, 2130903893, 2130903894};
    public static final int[] ATTRS_121 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903108};
    public static final int[] ATTRS_122 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] ATTRS_123 = new int[]{16842960, 2130903098, 2130903248, 2130903249, 2130903334, 2130903494, 2130903648, 2130903690, 2130903773, 2130903915, 2130903917};
    public static final int[] ATTRS_124 = new int[]{2130903251, 2130903721, 2130903722, 2130903723, 2130903724};
    public static final int[] ATTRS_125 = new int[]{16842752, 16842970, 2130903677, 2130903680, 2130903865};
    public static final int[] ATTRS_126 = new int[]{16842964, 2130903108, 2130903109};
    /**
     * Its single id, 16842948, is also position 0 of ATTRS_35, ATTRS_36, ATTRS_38, ATTRS_60 and
     * ATTRS_98, and position 1 of ATTRS_61.
     */
    public static final int[] ATTRS_127 = new int[]{16842948};
    public static final int[] ATTRS_128 = new int[]{16842960, 16842994, 16842995};
    /**
     * Each static final int with a literal value is a compile-time constant, so other classes copy
     * the number in when they are compiled, and a changed value here reaches them only after they
     * are recompiled. The order of these declarations has no effect. A value must stay below the
     * length of the array it names: 23 is within the 42 entries of ATTRS_26.
     */
    public static final int ATTRS_26_INDEX_23 = 23;
    public static final int ATTRS_71_INDEX_8 = 8;
    public static final int ATTRS_102_INDEX_4 = 4;
    /**
     * The last valid position of the 26-entry ATTRS_115. A value of 26 would throw
     * ArrayIndexOutOfBoundsException when used to index that array.
     */
    public static final int ATTRS_115_INDEX_25 = 25;
    public static final int ATTRS_118_INDEX_34 = 34;
    public static final int ATTRS_26_INDEX_24 = 24;
    /**
     * ATTRS_32 has two entries. This one reads 2130903500, and ATTRS_32_INDEX_1 reads 2130903501.
     */
    public static final int ATTRS_32_INDEX_0 = 0;
    public static final int ATTRS_71_INDEX_9 = 9;
    public static final int ATTRS_102_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_35 = 35;
    public static final int ATTRS_26_INDEX_25 = 25;
    public static final int ATTRS_32_INDEX_1 = 1;
    public static final int ATTRS_102_INDEX_6 = 6;
    /**
     * Reads 16842901, the same id that ATTRS_26_INDEX_1 reads from ATTRS_26. The two constants
     * differ in value yet select one id, each from its own array.
     */
    public static final int ATTRS_116_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_36 = 36;
    /**
     * Reads 2130903100, the first and smallest id of ATTRS_19.
     */
    public static final int ATTRS_19_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_26 = 26;
    public static final int ATTRS_102_INDEX_7 = 7;
    public static final int ATTRS_116_INDEX_1 = 1;
    public static final int ATTRS_118_INDEX_37 = 37;
    public static final int ATTRS_19_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_27 = 27;
    /**
     * ATTRS_73_INDEX_0 and ATTRS_74_INDEX_0 have the same value, and because the two arrays hold
     * equal contents, both select 2130903158. That id is also position 2 of ATTRS_34.
     */
    public static final int ATTRS_73_INDEX_0 = 0;
    public static final int ATTRS_102_INDEX_8 = 8;
    public static final int ATTRS_116_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_38 = 38;
    public static final int ATTRS_19_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_28 = 28;
    public static final int ATTRS_73_INDEX_1 = 1;
    public static final int ATTRS_102_INDEX_9 = 9;
    public static final int ATTRS_116_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_39 = 39;
    public static final int ATTRS_19_INDEX_3 = 3;
    public static final int ATTRS_26_INDEX_29 = 29;
    public static final int ATTRS_116_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_40 = 40;
    public static final int ATTRS_19_INDEX_4 = 4;
    public static final int ATTRS_26_INDEX_30 = 30;
    public static final int ATTRS_74_INDEX_0 = 0;
    public static final int ATTRS_116_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_41 = 41;
    public static final int ATTRS_19_INDEX_5 = 5;
    public static final int ATTRS_26_INDEX_31 = 31;
    public static final int ATTRS_74_INDEX_1 = 1;
    public static final int ATTRS_116_INDEX_6 = 6;
    public static final int ATTRS_118_INDEX_42 = 42;
    public static final int ATTRS_19_INDEX_6 = 6;
    public static final int ATTRS_26_INDEX_32 = 32;
    public static final int ATTRS_67_INDEX_0 = 0;
    public static final int ATTRS_116_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_43 = 43;
    public static final int ATTRS_26_INDEX_33 = 33;
    public static final int ATTRS_75_INDEX_0 = 0;
    public static final int ATTRS_106_INDEX_0 = 0;
    public static final int ATTRS_116_INDEX_8 = 8;
    public static final int ATTRS_118_INDEX_44 = 44;
    public static final int ATTRS_26_INDEX_34 = 34;
    public static final int ATTRS_68_INDEX_0 = 0;
    public static final int ATTRS_75_INDEX_1 = 1;
    public static final int ATTRS_106_INDEX_1 = 1;
    public static final int ATTRS_116_INDEX_9 = 9;
    public static final int ATTRS_118_INDEX_45 = 45;
    public static final int ATTRS_26_INDEX_35 = 35;
    public static final int ATTRS_68_INDEX_1 = 1;
    public static final int ATTRS_106_INDEX_2 = 2;
    public static final int ATTRS_116_INDEX_10 = 10;
    public static final int ATTRS_118_INDEX_46 = 46;
    public static final int ATTRS_26_INDEX_36 = 36;
    public static final int ATTRS_68_INDEX_2 = 2;
    public static final int ATTRS_76_INDEX_0 = 0;
    public static final int ATTRS_106_INDEX_3 = 3;
    /**
     * For ATTRS_116, the constants name positions 0 to 10 and then only 12 and 14. This one reads
     * 2130903403, and ATTRS_116_INDEX_14 reads 2130903835.
     */
    public static final int ATTRS_116_INDEX_12 = 12;
    public static final int ATTRS_118_INDEX_47 = 47;
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_37 = 37;
    public static final int ATTRS_68_INDEX_3 = 3;
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_106_INDEX_4 = 4;
    public static final int ATTRS_116_INDEX_14 = 14;
    public static final int ATTRS_118_INDEX_48 = 48;
    public static final int ATTRS_23_INDEX_1 = 1;
    /**
     * After ATTRS_26_INDEX_37, the next constant for ATTRS_26 is 39, reading 2130903753; position
     * 38, holding 2130903747, has none. ATTRS_26_INDEX_41 is the last valid position of that
     * 42-entry array and reads 2130903863.
     */
    public static final int ATTRS_26_INDEX_39 = 39;
    public static final int ATTRS_44_INDEX_0 = 0;
    public static final int ATTRS_68_INDEX_4 = 4;
    public static final int ATTRS_76_INDEX_2 = 2;
    public static final int ATTRS_106_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_49 = 49;
    public static final int ATTRS_23_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_40 = 40;
    public static final int ATTRS_44_INDEX_1 = 1;
    public static final int ATTRS_68_INDEX_5 = 5;
    public static final int ATTRS_106_INDEX_6 = 6;
    public static final int ATTRS_117_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_50 = 50;
    public static final int ATTRS_23_INDEX_3 = 3;
    public static final int ATTRS_26_INDEX_41 = 41;
    public static final int ATTRS_68_INDEX_6 = 6;
    public static final int ATTRS_77_INDEX_0 = 0;
    public static final int ATTRS_106_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_51 = 51;
    public static final int ATTRS_23_INDEX_4 = 4;
    public static final int ATTRS_45_INDEX_0 = 0;
    public static final int ATTRS_68_INDEX_7 = 7;
    public static final int ATTRS_77_INDEX_1 = 1;
    /**
     * Reads 16842766, which is also position 0 of ATTRS_45, ATTRS_80 and ATTRS_104, so the value 0
     * reaches this id in each of those arrays too.
     */
    public static final int ATTRS_118_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_52 = 52;
    public static final int ATTRS_23_INDEX_5 = 5;
    public static final int ATTRS_27_INDEX_0 = 0;
    public static final int ATTRS_45_INDEX_1 = 1;
    public static final int ATTRS_68_INDEX_8 = 8;
    public static final int ATTRS_77_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_1 = 1;
    /**
     * The ATTRS_118 constants step from 52 straight to 55, and position 55 reads 2130903774.
     * Positions 53 and 54 hold 2130903744 and 2130903747.
     */
    public static final int ATTRS_118_INDEX_55 = 55;
    public static final int ATTRS_23_INDEX_6 = 6;
    public static final int ATTRS_27_INDEX_1 = 1;
    public static final int ATTRS_45_INDEX_2 = 2;
    public static final int ATTRS_68_INDEX_9 = 9;
    public static final int ATTRS_118_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_56 = 56;
    public static final int ATTRS_23_INDEX_7 = 7;
    public static final int ATTRS_27_INDEX_2 = 2;
    public static final int ATTRS_45_INDEX_3 = 3;
    /**
     * Reads 2130903438 from ATTRS_68. The same id sits at position 17 of ATTRS_1.
     */
    public static final int ATTRS_68_INDEX_10 = 10;
    public static final int ATTRS_118_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_57 = 57;
    public static final int ATTRS_23_INDEX_8 = 8;
    public static final int ATTRS_27_INDEX_3 = 3;
    public static final int ATTRS_45_INDEX_4 = 4;
    public static final int ATTRS_68_INDEX_11 = 11;
    public static final int ATTRS_79_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_58 = 58;
    public static final int ATTRS_23_INDEX_9 = 9;
    public static final int ATTRS_27_INDEX_4 = 4;
    public static final int ATTRS_45_INDEX_5 = 5;
    public static final int ATTRS_68_INDEX_12 = 12;
    public static final int ATTRS_118_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_59 = 59;
    public static final int ATTRS_23_INDEX_10 = 10;
    public static final int ATTRS_27_INDEX_5 = 5;
    public static final int ATTRS_45_INDEX_6 = 6;
    public static final int ATTRS_68_INDEX_13 = 13;
    public static final int ATTRS_118_INDEX_6 = 6;
    public static final int ATTRS_118_INDEX_60 = 60;
    public static final int ATTRS_23_INDEX_11 = 11;
    public static final int ATTRS_27_INDEX_6 = 6;
    public static final int ATTRS_45_INDEX_7 = 7;
    public static final int ATTRS_68_INDEX_14 = 14;
    public static final int ATTRS_118_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_61 = 61;
    public static final int ATTRS_45_INDEX_8 = 8;
    public static final int ATTRS_68_INDEX_15 = 15;
    public static final int ATTRS_118_INDEX_8 = 8;
    public static final int ATTRS_118_INDEX_62 = 62;
    public static final int ATTRS_45_INDEX_9 = 9;
    public static final int ATTRS_68_INDEX_16 = 16;
    public static final int ATTRS_115_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_9 = 9;
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_45_INDEX_10 = 10;
    /**
     * ATTRS_68 constants jump from 16 to 19: this one reads 2130903788, and ATTRS_68_INDEX_20, the
     * last position of the 21-entry array, reads 2130903789.
     */
    public static final int ATTRS_68_INDEX_19 = 19;
    public static final int ATTRS_115_INDEX_1 = 1;
    public static final int ATTRS_118_INDEX_10 = 10;
    public static final int ATTRS_119_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_1 = 1;
    public static final int ATTRS_45_INDEX_11 = 11;
    public static final int ATTRS_68_INDEX_20 = 20;
    public static final int ATTRS_115_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_11 = 11;
    public static final int ATTRS_119_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_1 = 1;
    public static final int ATTRS_45_INDEX_12 = 12;
    public static final int ATTRS_115_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_12 = 12;
    public static final int ATTRS_119_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_2 = 2;
    public static final int ATTRS_30_INDEX_0 = 0;
    /**
     * Reads 2130903753 from ATTRS_45. The previous constant for that array is ATTRS_45_INDEX_12,
     * so positions 13 and 14 have no constant.
     */
    public static final int ATTRS_45_INDEX_15 = 15;
    /**
     * Reads 2130903170, the smallest of the three ids in ATTRS_69.
     */
    public static final int ATTRS_69_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_13 = 13;
    public static final int ATTRS_26_INDEX_3 = 3;
    public static final int ATTRS_30_INDEX_1 = 1;
    public static final int ATTRS_45_INDEX_16 = 16;
    public static final int ATTRS_69_INDEX_1 = 1;
    public static final int ATTRS_115_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_14 = 14;
    public static final int ATTRS_26_INDEX_4 = 4;
    public static final int ATTRS_30_INDEX_2 = 2;
    public static final int ATTRS_69_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_6 = 6;
    public static final int ATTRS_118_INDEX_15 = 15;
    public static final int ATTRS_26_INDEX_5 = 5;
    public static final int ATTRS_46_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_16 = 16;
    public static final int ATTRS_26_INDEX_6 = 6;
    public static final int ATTRS_31_INDEX_0 = 0;
    /**
     * The constants for ATTRS_70 start at 1, reading 2130903300. Position 0, holding 16843277, has
     * no constant, and neither does position 5, holding 2130903663.
     */
    public static final int ATTRS_70_INDEX_1 = 1;
    public static final int ATTRS_115_INDEX_8 = 8;
    public static final int ATTRS_118_INDEX_17 = 17;
    public static final int ATTRS_26_INDEX_7 = 7;
    public static final int ATTRS_31_INDEX_1 = 1;
    public static final int ATTRS_47_INDEX_0 = 0;
    public static final int ATTRS_70_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_9 = 9;
    public static final int ATTRS_118_INDEX_18 = 18;
    /**
     * Reads 16842964, which is also position 0 of ATTRS_68, ATTRS_89 and ATTRS_126.
     */
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_8 = 8;
    public static final int ATTRS_31_INDEX_2 = 2;
    public static final int ATTRS_47_INDEX_1 = 1;
    public static final int ATTRS_70_INDEX_3 = 3;
    public static final int ATTRS_115_INDEX_10 = 10;
    public static final int ATTRS_118_INDEX_19 = 19;
    public static final int ATTRS_11_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_9 = 9;
    public static final int ATTRS_31_INDEX_3 = 3;
    public static final int ATTRS_70_INDEX_4 = 4;
    public static final int ATTRS_115_INDEX_11 = 11;
    public static final int ATTRS_118_INDEX_20 = 20;
    public static final int ATTRS_11_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_10 = 10;
    public static final int ATTRS_31_INDEX_4 = 4;
    public static final int ATTRS_70_INDEX_6 = 6;
    public static final int ATTRS_95_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_12 = 12;
    public static final int ATTRS_118_INDEX_21 = 21;
    public static final int ATTRS_11_INDEX_3 = 3;
    public static final int ATTRS_26_INDEX_11 = 11;
    public static final int ATTRS_31_INDEX_5 = 5;
    public static final int ATTRS_70_INDEX_7 = 7;
    public static final int ATTRS_115_INDEX_13 = 13;
    public static final int ATTRS_118_INDEX_22 = 22;
    public static final int ATTRS_11_INDEX_4 = 4;
    public static final int ATTRS_26_INDEX_12 = 12;
    public static final int ATTRS_31_INDEX_6 = 6;
    /**
     * Reads 16843017, the first of the three ids in ATTRS_50.
     */
    public static final int ATTRS_50_INDEX_0 = 0;
    public static final int ATTRS_70_INDEX_8 = 8;
    public static final int ATTRS_115_INDEX_14 = 14;
    public static final int ATTRS_118_INDEX_23 = 23;
    public static final int ATTRS_11_INDEX_5 = 5;
    public static final int ATTRS_26_INDEX_13 = 13;
    public static final int ATTRS_31_INDEX_7 = 7;
    public static final int ATTRS_50_INDEX_1 = 1;
    public static final int ATTRS_70_INDEX_9 = 9;
    public static final int ATTRS_115_INDEX_15 = 15;
    public static final int ATTRS_118_INDEX_24 = 24;
    public static final int ATTRS_11_INDEX_6 = 6;
    public static final int ATTRS_26_INDEX_14 = 14;
    public static final int ATTRS_31_INDEX_8 = 8;
    public static final int ATTRS_50_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_16 = 16;
    public static final int ATTRS_118_INDEX_25 = 25;
    public static final int ATTRS_11_INDEX_7 = 7;
    public static final int ATTRS_26_INDEX_15 = 15;
    public static final int ATTRS_31_INDEX_9 = 9;
    public static final int ATTRS_71_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_17 = 17;
    public static final int ATTRS_118_INDEX_26 = 26;
    public static final int ATTRS_26_INDEX_16 = 16;
    public static final int ATTRS_31_INDEX_10 = 10;
    public static final int ATTRS_71_INDEX_1 = 1;
    public static final int ATTRS_100_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_18 = 18;
    public static final int ATTRS_118_INDEX_27 = 27;
    public static final int ATTRS_26_INDEX_17 = 17;
    public static final int ATTRS_31_INDEX_11 = 11;
    public static final int ATTRS_71_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_19 = 19;
    public static final int ATTRS_118_INDEX_28 = 28;
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_18 = 18;
    public static final int ATTRS_31_INDEX_12 = 12;
    public static final int ATTRS_71_INDEX_3 = 3;
    public static final int ATTRS_115_INDEX_20 = 20;
    public static final int ATTRS_118_INDEX_29 = 29;
    public static final int ATTRS_13_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_19 = 19;
    public static final int ATTRS_31_INDEX_13 = 13;
    public static final int ATTRS_71_INDEX_4 = 4;
    /**
     * Reads 2130903271, the first of the two runs of five ids that make up ATTRS_102.
     */
    public static final int ATTRS_102_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_21 = 21;
    public static final int ATTRS_118_INDEX_30 = 30;
    public static final int ATTRS_26_INDEX_20 = 20;
    public static final int ATTRS_31_INDEX_14 = 14;
    public static final int ATTRS_71_INDEX_5 = 5;
    public static final int ATTRS_102_INDEX_1 = 1;
    public static final int ATTRS_115_INDEX_22 = 22;
    public static final int ATTRS_118_INDEX_31 = 31;
    public static final int ATTRS_26_INDEX_21 = 21;
    public static final int ATTRS_31_INDEX_15 = 15;
    public static final int ATTRS_71_INDEX_6 = 6;
    public static final int ATTRS_102_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_23 = 23;
    public static final int ATTRS_118_INDEX_32 = 32;
    public static final int ATTRS_26_INDEX_22 = 22;
    /**
     * The last position of the 17-entry ATTRS_31, reading 2130903896.
     */
    public static final int ATTRS_31_INDEX_16 = 16;
    public static final int ATTRS_71_INDEX_7 = 7;
    public static final int ATTRS_102_INDEX_3 = 3;
    /**
     * Reads 2130903829, one position before the last entry of ATTRS_115.
     */
    public static final int ATTRS_115_INDEX_24 = 24;
    /**
     * Reads 2130903359, the single id between the run 2130903350 to 2130903356 at positions 26 to
     * 32 and 2130903422 at position 34.
     */
    public static final int ATTRS_118_INDEX_33 = 33;
}
