package com.solrotra.nmr.app.ribbon.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Arrange 参数解析器
 * 
 * <p>将格式化的参数字符串解析为 {@link ArrangeSegment} 列表。
 * 
 * <p>格式规则：
 * <pre>
 * {type}{count}-{type}{count}-...
 * 
 * type: H=Horizontal, V=Vertical, T=Table（不区分大小写）
 * count: 该类型的项数（≥1）
 * </pre>
 * 
 * <p>不符合格式或 count 为 0 的段会被忽略。
 */
public class ArrangeParser {

    /** arrange 参数格式正则：e.g. "V3-H2-T1" */
    private static final Pattern SEGMENT_PATTERN = Pattern.compile("([VHT])(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * 解析 arrange 参数字符串为段落列表
     * 
     * @param arrange 参数字符串，如 "H3", "T2-V3", "V2-H3-T2"
     * @return 段落列表，空字符串或 null 返回空列表
     */
    public static List<ArrangeSegment> parse(String arrange) {
        List<ArrangeSegment> segments = new ArrayList<>();

        if (arrange == null || arrange.isEmpty()) {
            return segments;
        }

        // 按 "-" 分割，逐段解析
        String[] parts = arrange.split("-");
        for (String part : parts) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            Matcher m = SEGMENT_PATTERN.matcher(trimmed);
            if (m.matches()) {
                // The regex admits only V, H or T in either case, so valueOf on the upper-cased
                // letter cannot fail.
                ArrangeSegment.SegmentType type = ArrangeSegment.SegmentType.valueOf(m.group(1).toUpperCase());
                // A count beyond the int range makes parseInt throw, and the exception leaves this
                // method.
                int count = Integer.parseInt(m.group(2));
                if (count > 0) {
                    segments.add(new ArrangeSegment(type, count));
                }
            }
        }

        return segments;
    }

    /**
     * 计算段落列表的总项数
     * 
     * @param segments 段落列表
     * @return 总项数
     */
    public static int totalItemCount(List<ArrangeSegment> segments) {
        // Example: [V2, H3, T1] gives 6. The list must not be null.
        int total = 0;
        for (ArrangeSegment seg : segments) {
            total += seg.getCount();
        }
        return total;
    }
}
