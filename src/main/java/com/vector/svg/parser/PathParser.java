package com.vector.svg.parser;

import com.belrazo.binder.element.ArcSegment;
import com.belrazo.binder.element.CloseSegment;
import com.belrazo.binder.element.CubicSegment;
import com.belrazo.binder.element.LineSegment;
import com.belrazo.binder.element.MoveSegment;
import com.belrazo.binder.element.QuadraticSegment;
import com.belrazo.binder.element.SvgPath;

import org.xmlpull.v1.XmlPullParser;

public class PathParser extends ParserBase {

    public static void parsePath(XmlPullParser parser, SvgPath path) {

        CommonAttributesParser.parseBaseAttributes(parser, path);

        parsePathData(getStringAttribute(parser, "d"), path);
    }

    /**
     * Turns path data into absolute segments. H and V become lines, S and T get their reflected
     * control point. Cubic and quadratic segments store the end point first, then the controls.
     */
    static void parsePathData(String data, SvgPath path) {
        if (data == null) {
            return;
        }
        Tokens t = new Tokens(data);
        char cmd = 0;
        float x = 0, y = 0, startX = 0, startY = 0, lastCx = 0, lastCy = 0;
        char lastCmd = 0;
        while (t.skipSeparators()) {
            char c = t.peek();
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                cmd = c;
                t.pos++;
            } else if (cmd == 0) {
                return;
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = ox + t.number();
                    y = oy + t.number();
                    startX = x;
                    startY = y;
                    path.addSegment(new MoveSegment(x, y));
                    // Further pairs after a move are lines.
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + t.number();
                    y = oy + t.number();
                    path.addSegment(new LineSegment(x, y));
                    break;
                case 'H':
                    x = ox + t.number();
                    path.addSegment(new LineSegment(x, y));
                    break;
                case 'V':
                    y = (rel ? y : 0) + t.number();
                    path.addSegment(new LineSegment(x, y));
                    break;
                case 'C':
                case 'S': {
                    float c1x, c1y;
                    if (Character.toUpperCase(cmd) == 'C') {
                        c1x = ox + t.number();
                        c1y = oy + t.number();
                    } else if (lastCmd == 'C' || lastCmd == 'S') {
                        c1x = 2 * x - lastCx;
                        c1y = 2 * y - lastCy;
                    } else {
                        c1x = x;
                        c1y = y;
                    }
                    float c2x = ox + t.number(), c2y = oy + t.number();
                    x = ox + t.number();
                    y = oy + t.number();
                    path.addSegment(new CubicSegment(x, y, c1x, c1y, c2x, c2y));
                    lastCx = c2x;
                    lastCy = c2y;
                    break;
                }
                case 'Q':
                case 'T': {
                    float cx, cy;
                    if (Character.toUpperCase(cmd) == 'Q') {
                        cx = ox + t.number();
                        cy = oy + t.number();
                    } else if (lastCmd == 'Q' || lastCmd == 'T') {
                        cx = 2 * x - lastCx;
                        cy = 2 * y - lastCy;
                    } else {
                        cx = x;
                        cy = y;
                    }
                    x = ox + t.number();
                    y = oy + t.number();
                    path.addSegment(new QuadraticSegment(x, y, cx, cy));
                    lastCx = cx;
                    lastCy = cy;
                    break;
                }
                case 'A': {
                    float rx = t.number(), ry = t.number(), rotation = t.number();
                    boolean largeArc = t.flag();
                    boolean sweep = t.flag();
                    x = ox + t.number();
                    y = oy + t.number();
                    path.addSegment(new ArcSegment(x, y, rx, ry, rotation, largeArc, sweep));
                    break;
                }
                case 'Z':
                    path.addSegment(new CloseSegment());
                    x = startX;
                    y = startY;
                    lastCmd = 'Z';
                    // Z takes no numbers; a number after it without a command ends the data.
                    cmd = 0;
                    continue;
                default:
                    return;
            }
            lastCmd = Character.toUpperCase(cmd);
        }
    }

    private static class Tokens {
        final String s;
        int pos = 0;

        Tokens(String s) {
            this.s = s;
        }

        char peek() {
            return s.charAt(pos);
        }

        boolean skipSeparators() {
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
                pos++;
            }
            return pos < s.length();
        }

        float number() {
            skipSeparators();
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '-' || s.charAt(pos) == '+')) {
                pos++;
            }
            boolean dot = false;
            while (pos < s.length()) {
                char c = s.charAt(pos);
                if (Character.isDigit(c)) {
                    pos++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    pos++;
                } else if ((c == 'e' || c == 'E') && pos + 1 < s.length()) {
                    pos++;
                    if (s.charAt(pos) == '-' || s.charAt(pos) == '+') {
                        pos++;
                    }
                } else {
                    break;
                }
            }
            if (start == pos) {
                // Not a number: skip the character so parsing always moves on.
                pos++;
                return 0;
            }
            return parseFloat(s.substring(start, pos));
        }

        private boolean flag() {
            skipSeparators();
            if (pos < s.length() && (s.charAt(pos) == '0' || s.charAt(pos) == '1')) {
                return s.charAt(pos++) == '1';
            }
            return number() != 0;
        }
    }
}
