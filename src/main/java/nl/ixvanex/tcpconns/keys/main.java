/*
 * Starts the key manager. It prints a fixed licence banner to standard output, then tries to
 * switch Swing to the Nimbus look and feel unless java.version starts with one of eight
 * old-version prefixes. Next it registers the security providers and opens the key manager window.
 * This order matters: the look and feel is set before any Swing component exists, and providers
 * are registered before the GUI that needs them starts. A look-and-feel failure is swallowed on
 * its own, while a failure in provider registration or GUI startup is printed and ends main.
 */
package nl.ixvanex.tcpconns.keys;

/**
 * TCPCONNS main start point of the key manager.
 *
 */
public class main {

    /**
     * Prints the licence text, sets the Nimbus look and feel where supported and opens the key manager.
     * Command line arguments are not read.
     *
     */
    public static void main(String args[]) {
        // The banner is printed unconditionally and line by line, before any other step, so it
        // appears even when later startup fails.
        System.out.println("* ============================================================================");
        System.out.println("* TCPCONNS");
        System.out.println("* ============================================================================");
        System.out.println("* THIS SOFTWARE IS RELEASED UNDER THE FOLLOWING BINDING LEGAL AGREEMENT");
        System.out.println("* (BSD-LICENSE).");
        System.out.println("* ============================================================================");
        System.out.println("*");
        System.out.println("* Copyright (C) 2007-2009");
        System.out.println("* by A.B.C. Author (info@author.example)");
        System.out.println("* ");
        System.out.println("* All rights reserved.");
        System.out.println("*");
        System.out.println("* Redistribution and use in source and binary forms, with or without ");
        System.out.println("* modification, are permitted provided that the following conditions are met:");
        System.out.println("*");
        System.out.println("*    * Redistributions of source code must retain the above copyright notice, ");
        System.out.println("*      this list of conditions and the following disclaimer.");
        System.out.println("*    * Redistributions in binary form must reproduce the above copyright ");
        System.out.println("*      notice, this list of conditions and the following disclaimer in the ");
        System.out.println("*      documentation and/or other materials provided with the distribution.");
        System.out.println("*    * Neither the name of tcpconns nor the names of its copyright holders or ");
        System.out.println("*      its contributors may be used to endorse or promote products derived from ");
        System.out.println("*      this software without specific prior written permission.");
        System.out.println("* ");
        System.out.println("* THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS");
        System.out.println("* 'AS IS' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT");
        System.out.println("* LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR");
        System.out.println("* A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL THE COPYRIGHT ");
        System.out.println("* OWNER OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, ");
        System.out.println("* SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED ");
        System.out.println("* TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR");
        System.out.println("* PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF");
        System.out.println("* LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING");
        System.out.println("* NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS");
        System.out.println("* SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGES.");
        System.out.println("*");
        System.out.println("* ============================================================================");
        System.out.println("* IF YOU DO NOT AGREE TO THE ABOVE TERMS AND CONDITIONS THEN DO *NOT* USE THIS ");
        System.out.println("* SOFTWARE AND *DO* DESTROY ALL COPIES OF THIS SOFTWARE THAT YOU HAVE.");
        System.out.println("* ============================================================================");
        System.out.println("* ");
        System.out.println("* TCPCONNS\u2019 CURRENT CODE IS NOT KNOWN TO VIOLATE ANY COPYRIGHTS OR INFRINGE ON ");
        System.out.println("* ANY PATENTS. MOREOVER, IT ADHERES TO GENERAL PROGRAMMING RULES AND PRACTICES ");
        System.out.println("* AND IS OF SUCH A SIMPLISTIC NATURE THAT A SIMILAR PACKAGE COULD BE ");
        System.out.println("* CONSTRUCTED BY ANYONE. IMPORTANT(!): IF YOU FEEL THAT A PIECE OF CODE IN");
        System.out.println("* TCPCONNS VIOLATES A COPYRIGHT OR INFRINGES ON A PATENT, PLEASE DO INFORM ONE ");
        System.out.println("* OF THE AUTHORS IMMEDIATELY. DO ALWAYS STATE EXACTLY WHAT CODE IS NOT ALLOWED");
        System.out.println("* UNDER EXACTLY WHAT RULING, COPYRIGHT, OR PATENT; AND PLEASE DO ELABORATE ON ");
        System.out.println("* EXACTLY HOW THE CODE VIOLATES THE SPECIFIC COPYRIGHT OR INFRINGES ON");
        System.out.println("* THE SPECIFIC PATENT.");
        System.out.println("* ");
        System.out.println("* ============================================================================");
        System.out.println("* ");
        System.out.println("* This software is Open Source Initiative approved Open Source Software.");
        System.out.println("* Open Source Initiative Approved is a trademark of the Open Source Initiative.");
        System.out.println("* http://www.opensource.org/");
        System.out.println("* ");
        System.out.println("* ============================================================================");

        // The outer try covers provider registration and GUI startup. Any exception there is
        // printed through its toString and main returns without a stack trace.
        try {
            // The inner try keeps a look-and-feel failure from reaching the outer catch, so
            // startup continues with the default look and feel.
            try {
                // This is a prefix check on the java.version property. Runtimes whose version
                // starts with 1.2 to 1.5 or with 2. to 5. keep the default look and feel. All others,
                // 21 and later too, try Nimbus.
                String javaVersion = System.getProperty("java.version");
                // Worked examples: "1.5.0_22" matches "1.5", so nothing changes, while "1.8.0_292"
                // and "11.0.2" match no prefix, so Nimbus is attempted.
                if (!javaVersion.startsWith("1.5") && !javaVersion.startsWith("5.") && !javaVersion.startsWith("1.4") && !javaVersion.startsWith("4.")&& !javaVersion.startsWith("1.3") && !javaVersion.startsWith("3.") && !javaVersion.startsWith("1.2") && !javaVersion.startsWith("2.")) {
                    // Nimbus is loaded by class name from javax.swing, where it has been since
                    // Java 7. If that class is missing, the exception is caught below and startup
                    // carries on.
                    javax.swing.UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
                }
            } catch (Exception e) {
                // Nimbus is not available; the default look and feel stays.
            }
            // Registers the providers before the GUI starts. MessageDigestDialog calls the same
            // method again before each calculation.
            KeyStoreHelper.assertProviders();
            KeyManagerGUI.showDialog();
        } catch (Exception e) {
            // Only the exception's string form is printed, so the cause is visible on the console
            // but the stack trace is not.
            System.out.println(e);
        }
    }

}
