/*
 * Generates C++ and Erlang network-protocol code from struct definitions in .h files, where arrow
 * marks after a struct name give its message direction. main walks every source file, resets the
 * shared static StringBuffers, writes fixed headers, lets Parse append per-struct code, then adds
 * footers and writes six output files per source. CreateMessagecpphAndPacketh then writes the
 * aggregated dispatch and include files from the property table. InitPattern must run before
 * Parse. protocol_start_index.ini must be loaded before the loop, because each file's key selects
 * its block of command numbers; the static buffers and cmdIndex are the state main and Parse
 * share.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main {

	/**
	 * Arguments are the source directory, the C++ output directory and the Erlang project root,
	 * whose src/protocol and include subdirectories receive output; fewer than three arguments
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) {

		InitPattern();
		String srcPath = args[0];
		String desPath = args[1];
		String erDesPath = args[2];
		System.out.println("erDesPath: '" + erDesPath + "'.");
		ArrayList<File> fileList = FileService.getFiles(srcPath, "*.h");
		if (fileList == null) {
			System.out.println("Can't find any files in '" + srcPath + "'.");
			return;
		}

		try {
			// The ini file is read from the working directory. A load failure is only printed; the
			// first key lookup below then returns null and ends the run.
			s_propertys.load(new FileInputStream("protocol_start_index.ini"));
			System.out.println("betweenClientLs:" + s_propertys.getProperty("betweenClientLs") + ",move:"
					+ s_propertys.getProperty("move"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < fileList.size(); i++) {
			// The buffers are static so Parse can append to them, and they are recreated for each
			// file so one file's output never leaks into the next.
			hBuf = new StringBuffer();
			cppBuf = new StringBuffer();
			msgHBuf = new StringBuffer();
			msgCppBuf = new StringBuffer();
			erMsgBuf = new StringBuffer();
			erMsgFunBuf = new StringBuffer();
			erMsgOnBuf = new StringBuffer();
			erMsgJustDealMethodBuf = new StringBuffer();
			erMsgReadMethodBuf = new StringBuffer();
			erMsgSendBuf = new StringBuffer();

			String fileKey = fileList.get(i).getName();
			// Drops the two-character ".h" suffix: "login.h" gives key "login", which names the
			// ini entry, the DoMessage_ function and every output file.
			fileKey = fileKey.substring(0, fileKey.length() - 2);
			String startIndexStr = s_propertys.getProperty(fileKey);
			if (startIndexStr == null) {
				System.out.println("error,can't get property:" + fileKey + ",please check protocol_start_index.ini");
				// Returning here also skips the remaining source files and the aggregated message,
				// package and pt.hrl files.
				return;
			}
			int startIndex = Integer.parseInt(startIndexStr);

			// Each file owns a block of 1000 command numbers: start index 5 gives 5000, and since
			// Parse increments before use, the first struct gets 5001 and the second 5002.
			cmdIndex = startIndex * 1000;

			hBuf.append("\n#pragma  once \n\n");
			hBuf.append("#include <vector> \n\n");
			hBuf.append("#include \"NetMsg.h\" \n\n");
			hBuf.append("class IOSocket;\n\n");
			hBuf.append("using namespace std;\n\n");
			hBuf.append("namespace pk{\n\n");

			msgHBuf.append("\n#pragma  once \n\n");
			msgHBuf.append("#include <vector> \n\n");
			msgHBuf.append("using namespace std;\n\n");

			msgCppBuf.append("#include \"NetMsg.h\" \n");
			msgCppBuf.append("#include \"IOSocket.h\" \n");
			msgCppBuf.append("#include \"message.h\" \n");
			msgCppBuf.append("#include \"package.h\" \n");

			cppBuf.append("#include \"NetMsg.h\" \n");
			cppBuf.append("#include \"IOSocket.h\" \n");
			cppBuf.append("#include \"package.h\" \n");
			cppBuf.append("#include \"message.h\" \n");

			cppBuf.append("\nnamespace pk{\n\n");

			msgHBuf.append("extern bool DoMessage_" + fileKey + "(stNetMsg& msg);\n");
			// The body is bracketed by BEING_DEAL and END_DEAL; Parse inserts one CMD_DEAL line
			// between them for each server-to-client struct.
			msgCppBuf.append("bool DoMessage_" + fileKey + "(stNetMsg& msg)\n");
			msgCppBuf.append("{\n");
			msgCppBuf.append("\tBEING_DEAL();\n");

			erMsgSendBuf.append("\n");
			erMsgSendBuf.append("\n");
			erMsgFunBuf.append("\n");
			erMsgFunBuf.append("\n");
			erMsgOnBuf.append("\n");
			erMsgOnBuf.append("\n");
			erMsgJustDealMethodBuf.append("\n");
			erMsgJustDealMethodBuf.append("\n");
			erMsgReadMethodBuf.append("\n");
			erMsgReadMethodBuf.append("\n");
			erMsgFunBuf.append("\n%% msg_" + fileKey + "\n");
			// Taken before Parse advances cmdIndex, so ptIndex equals the ini start index and
			// names both the Erlang module and its .hrl file.
			int ptIndex = cmdIndex / 1000;
			erMsgFunBuf.append("\n-module(pt_" + ptIndex + ").\n");
			erMsgFunBuf.append("-export([send/2,dealMsg/3,read/2,justDealMsg/3]).\n");
			erMsgFunBuf.append("-compile(export_all).\n");
			erMsgFunBuf
					.append("-import(messageBase, [ write_array/2,\n             \t\t write_string/1, write_int32/1,  write_int8/1,  write_int16/1, write_int64/1,read_array/2, sendPackage/3] ).\n");
			erMsgFunBuf
					.append("-import(common, [binary_read_int64/2,binary_read_int16/2, binary_read_int32/2, binary_read_int8/2,  binary_read_string/2, binary_read_array_head16/3]).\n");
			erMsgFunBuf
					.append("-import(common, [binary_read_int64/1,binary_read_int16/1, binary_read_int32/1, binary_read_int8/1]).\n");
			erMsgFunBuf.append("-include(\"pt_" + ptIndex + ".hrl\").\n");

			// Opens three case expressions; Parse adds one clause per client-to-server struct and
			// main closes each with a noMatch catch-all afterwards.
			erMsgOnBuf.append("\ndealMsg(Socket,Cmd,Bin2) -> ");
			erMsgOnBuf.append("\n\tcase Cmd of");

			erMsgJustDealMethodBuf.append("\njustDealMsg(Socket,Cmd,Msg) -> ");
			erMsgJustDealMethodBuf.append("\n\tcase Cmd of");

			erMsgReadMethodBuf.append("\nread(Cmd,Bin2) -> ");
			erMsgReadMethodBuf.append("\n\tcase Cmd of");

			// Must run after the headers and before the footers, since it appends into the middle
			// of every buffer.
			Parse(fileList.get(i));

			msgCppBuf.append("\tEND_DEAL();\n");
			msgCppBuf.append("\treturn false;\n");
			msgCppBuf.append("}\n");

			hBuf.append("\n};\n\n");
			cppBuf.append("\n};\n\n");

			// The catch-all send clause goes last so the per-struct clauses Parse added are
			// matched first.
			erMsgSendBuf.append("send(_,_)-> \n");
			erMsgSendBuf.append("\tnoMatch.");

			erMsgOnBuf.append("\n\t_-> \n\t\tnoMatch");
			erMsgOnBuf.append("\n\tend.\n");

			erMsgJustDealMethodBuf.append("\n\t_-> \n\t\tnoMatch");
			erMsgJustDealMethodBuf.append("\n\tend.\n");

			erMsgReadMethodBuf.append("\n\t_-> \n\t\tnoMatch");
			erMsgReadMethodBuf.append("\n\tend.\n");

			try {
				File f = new File(desPath + "/pk_" + fileKey + ".h");
				f.delete();
				f = new File(desPath + "/pk_" + fileKey + ".cpp");
				f.delete();
				OutputStreamWriter out = new OutputStreamWriter(
						new FileOutputStream(desPath + "/pk_" + fileKey + ".h"));
				out.write(hBuf.toString());
				out.flush();
				out.close();
				out = new OutputStreamWriter(new FileOutputStream(desPath + "/pk_" + fileKey + ".cpp"));
				out.write(cppBuf.toString());
				out.flush();
				out.close();
				out = new OutputStreamWriter(new FileOutputStream(desPath + "/msg_" + fileKey + ".h"));
				out.write(msgHBuf.toString());
				out.flush();
				out.close();
				out = new OutputStreamWriter(new FileOutputStream(desPath + "/msg_" + fileKey + ".cpp"));
				out.write(msgCppBuf.toString());
				out.flush();
				out.close();

				// The module is the five buffers in this order: header and write_/binary_read_
				// functions, send clauses, dealMsg, justDealMsg, read.
				out = new OutputStreamWriter(
						new FileOutputStream(erDesPath + "/" + "src/protocol/pt_" + ptIndex + ".erl"));
				out.write(erMsgFunBuf.toString());
				out.write(erMsgSendBuf.toString());
				out.write(erMsgOnBuf.toString());
				out.write(erMsgJustDealMethodBuf.toString());
				out.write(erMsgReadMethodBuf.toString());
				out.flush();
				out.close();
				out = new OutputStreamWriter(
						new FileOutputStream(erDesPath + "/" + "include/pt_" + ptIndex + ".hrl"));
				out.write(erMsgBuf.toString());
				out.flush();
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs once, after every source file has been processed.
		CreateMessagecpphAndPacketh(desPath, erDesPath);
		System.out.println("end.");
	}

	/**
	 * Per-file C++ output: struct declarations, their Write/Read/Send code, MSG_ constants and the
	 * DoMessage_ dispatcher.
	 */
	static StringBuffer hBuf = new StringBuffer();
	static StringBuffer cppBuf = new StringBuffer();
	static StringBuffer msgHBuf = new StringBuffer();
	static StringBuffer msgCppBuf = new StringBuffer();

	/**
	 * Per-file Erlang output: defines and records for the .hrl, then the module header with
	 * encoders and decoders, and the buffers for the four case-based functions.
	 */
	static StringBuffer erMsgBuf = new StringBuffer();
	static StringBuffer erMsgFunBuf = new StringBuffer();
	static StringBuffer erMsgOnBuf = new StringBuffer();
	static StringBuffer erMsgJustDealMethodBuf = new StringBuffer();
	static StringBuffer erMsgReadMethodBuf = new StringBuffer();
	static StringBuffer erMsgSendBuf = new StringBuffer();

	/**
	 * Bit flags OR-ed into Parse's type: "<" sets server-to-client, ">" sets client-to-server, and
	 * "<->" sets both, giving 3.
	 */
	final static int TYPE_SERVER2CLIENT = 1;
	final static int TYPE_CLIENT2SERVER = 2;

	final static int KEY_STRUCT = 0;
	final static int KEY_NOTE = 1;
	final static int KEY_FIELD = 2;
	final static int KEY_END_STRUCT = 3;

	/**
	 * Running command number; main resets it per file and Parse increments it per struct.
	 */
	static int cmdIndex = 10000;
	static Properties s_propertys = new Properties();

	/**
	 * Simple types are streamed directly with << and >> in generated C++; any other name is
	 * treated as a generated struct with its own Write/Read functions.
	 */
	static boolean isSimpleType(String paramType) {
		if (paramType.equals("uint8") || paramType.equals("uint16") || paramType.equals("uint32")
				|| paramType.equals("uint64") || paramType.equals("int8") || paramType.equals("int16")
				|| paramType.equals("int32") || paramType.equals("int64") || paramType.equals("float")
				|| paramType.equals("double") || paramType.equals("std::string") || paramType.equals("string")) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the file as UTF-8 line by line, classifies each line with the first matching pattern,
	 * gathers fields of the current struct, and emits all code for that struct when its closing
	 * brace is seen.
	 */
	static void Parse(File file) {
		System.out.println("Parse " + file.getAbsolutePath() + " ...");
		String structName = "";
		int type = 0;
		// Holds triples of field type, array element type or null, and field name, so every loop
		// below steps by 3 and reads i, i+1 and i+2.
		ArrayList<String> fields = new ArrayList<String>();

		FileInputStream fileHandle = null;
		BufferedReader reader = null;
		try {
			fileHandle = new FileInputStream(file.getAbsolutePath());
			reader = new BufferedReader(new InputStreamReader(fileHandle, "UTF-8"));
		} catch (IOException e) {
			System.out.println("Error: Parse " + file.getAbsolutePath() + " ,new BufferedReader fail");
			// No output is appended, but main still adds headers and footers, so the file's
			// outputs hold only those.
			return;
		}

		while (true) {
			String line = "";
			try {
				line = reader.readLine();
				if (line == null)
					break;
			} catch (IOException e) {
				// A read error is treated as end of file, keeping whatever structs were already
				// emitted.
				break;
			}

			int perType = -1;
			Matcher matcher = null;
			// Patterns are tried in registration order and the first hit wins: a "//" line is
			// taken as KEY_NOTE and a struct line as KEY_STRUCT before the unanchored field
			// pattern can read their words as a field.
			for (int i = 0; i < patCount; i++) {
				matcher = pats[i].matcher(line);
				if (matcher.find()) {
					perType = patType[i];
					break;
				}
			}

			// KEY_NOTE lines and lines no pattern matches, such as blank lines or "{", fall to
			// default and are ignored.
			switch (perType) {
			case KEY_STRUCT:
				// Clearing here makes a struct start empty even when the previous one was never
				// closed.
				fields.clear();
				type = 0;
				structName = matcher.group(1);
				// The optional character-class groups always participate, so group() gives ""
				// rather than null when an arrow is absent; "struct Login >" yields type 2.
				if (matcher.group(2).equals("<")) {
					type |= TYPE_SERVER2CLIENT;
				}
				if (matcher.group(4).equals(">")) {
					type |= TYPE_CLIENT2SERVER;
				}
				break;
			case KEY_FIELD: {
				fields.add(matcher.group(1));// field type
				fields.add(matcher.group(3));// array element type, null if not an array
				fields.add(matcher.group(4));// field name
			}
				break;
			case KEY_END_STRUCT: {
				cmdIndex++;
				// Only client-to-server structs get dealMsg, justDealMsg and read clauses in the
				// Erlang module.
				if ((type & TYPE_CLIENT2SERVER) != 0) {
					// on msg
					erMsgOnBuf.append("\n\t?CMD_" + structName + "->\n");
					erMsgOnBuf.append("\t\t{Pk,_,_} = binary_read_" + structName + "(Bin2),\n");
					erMsgOnBuf.append("\t\tmessageOn:on_" + structName + "(Socket,Pk);");

					// justDealMsg
					erMsgJustDealMethodBuf.append("\n\t?CMD_" + structName + "->\n");
					erMsgJustDealMethodBuf.append("\t\tmessageOn:on_" + structName + "(Socket,Msg);");

					// read
					erMsgReadMethodBuf.append("\n\t?CMD_" + structName + "->\n");
					erMsgReadMethodBuf.append("\t\t{Pk,_,_} = binary_read_" + structName + "(Bin2),\n");
					erMsgReadMethodBuf.append("\t\tPk;");
				}
				// 记录 数据 结构
				// 定义

				erMsgBuf.append("\n-define(CMD_" + structName + "," + cmdIndex + ").\n");
				erMsgBuf.append("-record(pk_" + structName + ", {");

				// write_
				erMsgFunBuf.append("\n\nwrite_" + structName + "(#pk_" + structName + "{}=P)");
				erMsgFunBuf.append(" -> ");
				for (int i = 0; i < fields.size(); i += 3) {
					if (i != 0) {
						erMsgBuf.append(",");
					}
					erMsgBuf.append("\n\t" + fields.get(i + 2));

					erMsgFunBuf.append("\n\t");

					erMsgFunBuf.append("Bin" + i + "=");

					if (fields.get(i + 1) != null) {
						erMsgFunBuf.append("write_array(");
						erMsgFunBuf.append("P#pk_" + structName + "." + fields.get(i + 2) + ",");
						erMsgFunBuf.append("fun(X)-> write_" + fields.get(i + 1) + "(X) end)");
					} else {
						erMsgFunBuf.append("write_" + fields.get(i));
						erMsgFunBuf.append("(P#pk_" + structName + "." + fields.get(i + 2) + ")");
					}
					erMsgFunBuf.append(",");
				}

				erMsgFunBuf.append("\n\t<<");
				for (int i = 0; i < fields.size(); i += 3) {
					if (i != 0) {
						erMsgFunBuf.append(",");
					}
					erMsgFunBuf.append("Bin" + i);
					erMsgFunBuf.append("/binary");
				}
				erMsgFunBuf.append("\n\t>>.");

				erMsgBuf.append("\n\t}).");

				// read_
				erMsgFunBuf.append("\n\nbinary_read_" + structName + "(Bin0)->");
				erMsgFunBuf.append("\n\tCount0=0,");
				int LastCount = 0;
				for (int i = 0; i < fields.size(); i += 3) {
					String str = fields.get(i);
					// The listed integer types, string and arrays use readers that take the offset
					// and whole binary and return {Value, Size}; any other type reads the slice
					// after the offset and returns a 3-tuple like the binary_read_ built here,
					// whose middle element is ignored.
					if (str.compareTo("int32") == 0 || str.compareTo("int16") == 0 || str.compareTo("int8") == 0
							|| str.compareTo("int64") == 0 || str.compareTo("string") == 0
							|| fields.get(i + 1) != null) {
						erMsgFunBuf.append("\n\t{D" + (i + 3));
						erMsgFunBuf.append(",C" + (i + 3));
						erMsgFunBuf.append("}=");
					}else{
						erMsgFunBuf.append("\n\t{D" + (i + 3));
						erMsgFunBuf.append(",_,C" + (i + 3));
						erMsgFunBuf.append("}=");
					}

					if (fields.get(i + 1) != null) {
						erMsgFunBuf.append("binary_read_array_head16");
						erMsgFunBuf.append("(Count" + i + ",Bin0,");
						erMsgFunBuf.append("fun(X)-> binary_read_" + fields.get(i + 1) + "(X) end)");
					} else {
						erMsgFunBuf.append("binary_read_" + fields.get(i));
						if (str.compareTo("int32") == 0 || str.compareTo("int16") == 0 || str.compareTo("int8") == 0
								|| str.compareTo("int64") == 0 || str.compareTo("string") == 0) {
							erMsgFunBuf.append("(Count" + i + ",Bin0)");
						} else {
							erMsgFunBuf.append("(element(2,split_binary(Bin0,Count" + i + ")))");
						}
					}
					erMsgFunBuf.append(",");

					erMsgFunBuf.append("\n\tCount" + (i + 3) + "=C" + (i + 3) + "+Count" + (i));
					erMsgFunBuf.append(",");
					// Ends as three times the field count, so two fields give Count6; with no
					// fields it stays 0, Left is the whole binary and the size is 0.
					LastCount = i + 3;
				}

				erMsgFunBuf.append("\n\t{_,Left} = split_binary(Bin0,Count" + (LastCount) + "),");
				erMsgFunBuf.append("\n\t{#pk_" + structName + "{");
				for (int i = 0; i < fields.size(); i += 3) {
					if (i != 0) {
						erMsgFunBuf.append(",");
					}
					erMsgFunBuf.append("\n\t\t" + fields.get(i + 2) + "=" + "D" + (i + 3));
				}

				erMsgFunBuf.append("\n\t},");
				erMsgFunBuf.append("\n\tLeft,");
				erMsgFunBuf.append("\n\tCount" + LastCount);
				erMsgFunBuf.append("\n\t}.");

				// Send clauses exist only for server-to-client structs.
				if ((type & TYPE_SERVER2CLIENT) != 0) {

					erMsgSendBuf.append("\nsend(Socket,#pk_" + structName + "{}=");
					erMsgSendBuf.append("P) ->\n");
					erMsgSendBuf.append("\n\tBin = write_" + structName + "(P),");
					erMsgSendBuf.append("\n\tsendPackage(Socket,?CMD_" + structName + ",Bin);\n");
				}

				erMsgSendBuf.append("\n");

				// Structs with neither arrow get no MSG_ constant, and their Write function sets
				// no command.
				if ((type & TYPE_CLIENT2SERVER) != 0 || (type & TYPE_SERVER2CLIENT) != 0) {
					msgHBuf.append("const int MSG_" + structName + "\t\t\t= " + cmdIndex + ";\n");
				}

				// Matches the On<Struct> handler declared below for the same server-to-client
				// structs.
				if ((type & TYPE_SERVER2CLIENT) != 0) {
					msgCppBuf.append("\t\t");
					msgCppBuf.append("CMD_DEAL(" + structName + ");\n ");
				}

				// Array fields are declared as Type<Elem>, so "vector<int32> ids" stays as
				// written.
				hBuf.append("struct ");
				hBuf.append(structName);
				hBuf.append("\n{\n");
				for (int i = 0; i < fields.size(); i += 3) {
					hBuf.append("\t");
					hBuf.append(fields.get(i));
					if (fields.get(i + 1) != null) {
						hBuf.append("<");
						hBuf.append(fields.get(i + 1));
						hBuf.append(">");
					}
					hBuf.append(" ");
					hBuf.append(fields.get(i + 2));
					hBuf.append(";\n");
				}
				if ((type & TYPE_CLIENT2SERVER) != 0) {
					hBuf.append("\tvoid Send(IOSocket* pIOSock);\n");
				}
				hBuf.append("};\n");

				hBuf.append("void Write");
				hBuf.append(structName);
				hBuf.append("(stNetMsg& msg,");
				hBuf.append(structName);
				hBuf.append("& value);\n");
				cppBuf.append("void Write");
				cppBuf.append(structName);
				cppBuf.append("(stNetMsg& msg,");
				cppBuf.append(structName);
				cppBuf.append("& value)\n");
				cppBuf.append("{\n");
				for (int i = 0; i < fields.size(); i += 3) {
					cppBuf.append("\t");
					String arrayFieldType = fields.get(i + 1);
					String FieldType = fields.get(i);
					// Array of non-simple elements uses WriteArray, a non-array non-simple type
					// calls its generated Write function, and everything else, including arrays of
					// simple elements, is streamed with <<.
					if (arrayFieldType != null && !isSimpleType(arrayFieldType)) {
						cppBuf.append("WriteArray(msg," + fields.get(i + 1) + "," + "value." + fields.get(i + 2)
								+ ");\n");
					} else if (arrayFieldType == null && FieldType != null && !isSimpleType(FieldType)) {
						cppBuf.append("Write" + fields.get(i) + "(msg, value." + fields.get(i + 2) + ");\n");
					} else {
						cppBuf.append("msg << " + "value." + fields.get(i + 2) + ";\n");
					}
				}
				// The command number is stamped only on directional structs.
				if ((type & TYPE_CLIENT2SERVER) != 0 || (type & TYPE_SERVER2CLIENT) != 0) {
					cppBuf.append("\tmsg.command(MSG_" + structName + ");\n");
				}
				cppBuf.append("}\n");

				// client2server
				if ((type & TYPE_CLIENT2SERVER) != 0) {
					// Send wraps the generated Write into msg_s between BeginSend and EndSend.
					cppBuf.append("void ");
					cppBuf.append(structName);
					cppBuf.append("::Send(IOSocket* pIOSock)");
					cppBuf.append("{\n");
					cppBuf.append("\tBeginSend();\n");
					cppBuf.append("\tWrite");
					cppBuf.append(structName);
					cppBuf.append("(msg_s,*this);\n");
					cppBuf.append("\tEndSend();\n");
					cppBuf.append("}\n");
				}

				if ((type & TYPE_SERVER2CLIENT) != 0) {
					hBuf.append("bool On");
					hBuf.append(structName);
					hBuf.append("(");
					hBuf.append(structName);
					hBuf.append("* value);\n");
				}

				// Read mirrors Write field for field in the same order, so the two branches must
				// change together.
				hBuf.append("void Read");
				hBuf.append(structName);
				hBuf.append("(stNetMsg& msg,");
				hBuf.append(structName);
				hBuf.append("& value);\n");
				cppBuf.append("void Read");
				cppBuf.append(structName);
				cppBuf.append("(stNetMsg& msg,");
				cppBuf.append(structName);
				cppBuf.append("& value)\n");
				cppBuf.append("{\n");
				for (int i = 0; i < fields.size(); i += 3) {
					cppBuf.append("\t");
					String arrayFieldType = fields.get(i + 1);
					String FieldType = fields.get(i);
					if (arrayFieldType != null && !isSimpleType(arrayFieldType)) {
						cppBuf.append("ReadArray(msg," + fields.get(i + 1) + "," + "value." + fields.get(i + 2)
								+ ");\n");
					} else if (arrayFieldType == null && FieldType != null && !isSimpleType(FieldType)) {
						cppBuf.append("Read" + fields.get(i) + "(msg, value." + fields.get(i + 2) + ");\n");
					} else {
						cppBuf.append("msg >> " + "value." + fields.get(i + 2) + ";\n");
					}
				}
				cppBuf.append("}\n");
				hBuf.append("\n");

			}
				break;
			default:
				break;
			}
		}

		// Closing the reader also closes the underlying FileInputStream.
		try {
			reader.close();
		} catch (IOException e) {
		}
	}

	static int MAX_PATTERN_COUNT = 100;
	static int patCount = 0;
	static Pattern[] pats = new Pattern[MAX_PATTERN_COUNT];
	static int[] patType = new int[MAX_PATTERN_COUNT];

	/**
	 * Push order is match priority for Parse, so the struct and comment patterns must stay ahead
	 * of the field pattern.
	 */
	static void InitPattern() {
		patCount = 0;
		// 检测 struct cmd_test <>
		PatternPush("^[ \t]*struct[ \t]+(\\w+)[ \t]*([<]?)([-]?)([>]?)[ \t]*", KEY_STRUCT);

		// 检测注释行
		PatternPush("^[ \t]*//", KEY_NOTE);

		// 检测字段
		PatternPush("(\\w+)[ \t]*(<(\\w+)>)?[ \t]*(\\w+)", KEY_FIELD);

		// 检测结构结尾
		PatternPush("^[ \t]*}", KEY_END_STRUCT);
	}

	/**
	 * Appends to fixed arrays of MAX_PATTERN_COUNT slots; a push beyond 100 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static void PatternPush(String patStr, int type) {
		pats[patCount] = Pattern.compile(patStr);
		patType[patCount] = type;
		patCount++;
	}

	/**
	 * Writes the top-level dispatcher and include lists covering every ini entry, after all
	 * per-file outputs exist.
	 */
	static void CreateMessagecpphAndPacketh(String desPath, String erDesPath) {
		File f = new File(desPath + "/message.cpp");
		f.delete();
		f = new File(desPath + "/message.h");
		f.delete();
		f = new File(desPath + "/package.h");
		f.delete();

		f = new File(erDesPath + "/include/pt.hrl");
		f.delete();

		StringBuffer messageCppBuf = new StringBuffer();
		StringBuffer messageHBuf = new StringBuffer();

		StringBuffer packageHBuf = new StringBuffer();
		StringBuffer ptHrlBuf = new StringBuffer();

		messageCppBuf.append("#include \"NetMsg.h\" \n");
		messageCppBuf.append("#include \"message.h\" \n");
		messageCppBuf.append("#include \"package.h\" \n");

		messageCppBuf.append("bool DoMessage(stNetMsg& msg) \n");
		messageCppBuf.append("{\n");
		messageCppBuf.append("\tint cmd = msg.command();\n");
		// Dividing by 1000 recovers the start index, because each file's commands are
		// startIndex*1000+n; this holds while a file has fewer than 1000 structs.
		messageCppBuf.append("\tint protocolStartIndex = cmd / 1000;\n");
		messageCppBuf.append("\tswitch(protocolStartIndex)\n");

		messageCppBuf.append("\t{\n");

		messageHBuf.append("#pragma  once \n");
		packageHBuf.append("#pragma  once \n");

		messageHBuf.append("struct stNetMsg;\n");
		messageHBuf.append("#include \"package.h\"\n");

		// Every ini key is treated as a protocol file key, and entries come in Properties
		// enumeration order, which is not the source-file order.
		Enumeration enum1 = s_propertys.propertyNames();
		while (enum1.hasMoreElements()) {
			String strKey = (String) enum1.nextElement();
			String strValue = s_propertys.getProperty(strKey);
			System.out.println(strKey + "=" + strValue);
			messageCppBuf.append("\tcase " + strValue + " :\n");
			messageCppBuf.append("\t\treturn DoMessage_" + strKey + "(msg);\n");
			messageHBuf.append("#include \"msg_" + strKey + ".h\"\n");
			packageHBuf.append("#include \"pk_" + strKey + ".h\"\n");

			// Includes each pt_<startIndex>.hrl under the same name main wrote for that file.
			ptHrlBuf.append("-include(\"pt_"+strValue+".hrl\").\n");
		}

		messageCppBuf.append("\tdefault:\n");
		messageCppBuf.append("\t\tbreak;\n");
		messageCppBuf.append("\t}\n");
		messageCppBuf.append("\treturn false;\n");
		messageCppBuf.append("}\n");

		try {
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(desPath + "/message.cpp"));
			out.write(messageCppBuf.toString());
			out.flush();
			out.close();
			out = new OutputStreamWriter(new FileOutputStream(desPath + "/message.h"));
			out.write(messageHBuf.toString());
			out.flush();
			out.close();
			out = new OutputStreamWriter(new FileOutputStream(desPath + "/package.h"));
			out.write(packageHBuf.toString());
			out.flush();
			out.close();

			out = new OutputStreamWriter(new FileOutputStream(erDesPath + "/include/pt.hrl"));
			out.write(ptHrlBuf.toString());
			out.flush();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
