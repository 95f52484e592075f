/*
 * Runs Main once, before any test, over example/protocol, writing into temporary C++ and Erlang
 * folders. Each test then reads the generated files back as UTF-8 lines and checks for runs of
 * consecutive expected lines. The tests share the static cpp and erl folders that generate sets,
 * so they depend on it having run. Expected names and numbers come from the protocol and ini files
 * in example/.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// runs Main once over example/protocol (Surefire runs in example/, where protocol_start_index.ini is)
public class MainGenerateTest {

	/**
	 * A class rule keeps the folders for the whole class, which the static generate step needs,
	 * and deletes them after the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static File cpp;
	static File erl;

	@BeforeClass
	public static void generate() throws Exception {
		cpp = tmp.newFolder("cpp");
		erl = tmp.newFolder("erl");
		// Main writes into these subfolders but does not create them; writeFailures shows a run
		// without src/protocol fails with a FileNotFoundException cause.
		new File(erl, "src/protocol").mkdirs();
		new File(erl, "include").mkdirs();
		Main.main(new String[] { "protocol", cpp.getPath(), erl.getPath() });
	}

	static List<String> lines(File dir, String name) throws Exception {
		return Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8);
	}

	// asserts that the lines hold 'part' as consecutive lines
	static void assertHas(List<String> lines, String... part) {
		// indexOfSubList gives -1 unless every part appears in order on adjacent lines; the part
		// list is the failure message.
		assertTrue(Arrays.toString(part), Collections.indexOfSubList(lines, Arrays.asList(part)) >= 0);
	}

	@Test
	public void cppCodeForEachProtocolFile() throws Exception {
		List<String> h = lines(cpp, "pk_move.h");
		assertHas(h, "struct Pos", "{", "\tint16 x;", "\tint16 y;", "};");
		assertHas(h, "struct MoveTo", "{", "\tint16 speed;", "\tPos target;", "\tvector<int32> path;", "\tvoid Send(IOSocket* pIOSock);", "};");
		assertHas(h, "struct MoveNotify", "{", "\tint32 id;", "\tvector<Pos> path;", "};");
		assertHas(h, "void WriteMoveNotify(stNetMsg& msg,MoveNotify& value);", "bool OnMoveNotify(MoveNotify* value);");
		// Only MoveNotify gets an On handler in the header; MoveTo and Pos get none.
		assertFalse(h.contains("bool OnMoveTo(MoveTo* value);"));
		assertFalse(h.contains("bool OnPos(Pos* value);"));

		List<String> cppLines = lines(cpp, "pk_move.cpp");
		// A struct field such as target goes through its own Write function, while int16 and
		// vector<int32> fields use the stream operator.
		assertHas(cppLines, "void WriteMoveTo(stNetMsg& msg,MoveTo& value)", "{", "\tmsg << value.speed;", "\tWritePos(msg, value.target);",
				"\tmsg << value.path;", "\tmsg.command(MSG_MoveTo);", "}");
		assertHas(cppLines, "void ReadMoveNotify(stNetMsg& msg,MoveNotify& value)", "{", "\tmsg >> value.id;",
				"\tReadArray(msg,Pos,value.path);", "}");
		assertTrue(cppLines.contains("\tWriteArray(msg,Pos,value.path);"));

		List<String> msgH = lines(cpp, "msg_move.h");
		// Protocol 11 numbers its structs from 11001 in file order, so Pos is 11001; the C++
		// header still defines only two MSG_ constants and none for Pos.
		assertHas(msgH, "const int MSG_MoveTo\t\t\t= 11002;", "const int MSG_MoveNotify\t\t\t= 11003;");
		assertEquals(2, msgH.stream().filter(l -> l.startsWith("const int MSG_")).count());

		List<String> msgCpp = lines(cpp, "msg_move.cpp");
		assertTrue(msgCpp.contains("\t\tCMD_DEAL(MoveNotify);"));
		// Only MoveNotify gets a CMD_DEAL dispatch line.
		assertEquals(1, msgCpp.stream().filter(l -> l.contains("CMD_DEAL(")).count());
	}

	@Test
	public void erlangCodeForEachProtocolFile() throws Exception {
		List<String> erl11 = lines(erl, "src/protocol/pt_11.erl");
		assertTrue(erl11.contains("-module(pt_11)."));
		for (String name : new String[] { "Pos", "MoveTo", "MoveNotify" }) {
			assertTrue(erl11.contains("write_" + name + "(#pk_" + name + "{}=P) -> "));
			assertTrue(erl11.contains("binary_read_" + name + "(Bin0)->"));
		}
		// a struct field is read from its own offset
		assertHas(erl11, "\t{D3,C3}=binary_read_int16(Count0,Bin0),", "\tCount3=C3+Count0,",
				"\t{D6,_,C6}=binary_read_Pos(element(2,split_binary(Bin0,Count3))),", "\tCount6=C6+Count3,",
				"\t{D9,C9}=binary_read_array_head16(Count6,Bin0,fun(X)-> binary_read_int32(X) end),");
		assertHas(erl11, "send(Socket,#pk_MoveNotify{}=P) ->", "", "\tBin = write_MoveNotify(P),",
				"\tsendPackage(Socket,?CMD_MoveNotify,Bin);");
		// Only MoveNotify has a send clause.
		assertEquals(1, erl11.stream().filter(l -> l.startsWith("send(Socket,")).count());
		assertHas(erl11, "dealMsg(Socket,Cmd,Bin2) -> ", "\tcase Cmd of", "\t?CMD_MoveTo->",
				"\t\t{Pk,_,_} = binary_read_MoveTo(Bin2),", "\t\tmessageOn:on_MoveTo(Socket,Pk);", "\t_-> ");
		assertHas(erl11, "justDealMsg(Socket,Cmd,Msg) -> ", "\tcase Cmd of", "\t?CMD_MoveTo->",
				"\t\tmessageOn:on_MoveTo(Socket,Msg);", "\t_-> ");
		assertHas(erl11, "read(Cmd,Bin2) -> ", "\tcase Cmd of", "\t?CMD_MoveTo->",
				"\t\t{Pk,_,_} = binary_read_MoveTo(Bin2),", "\t\tPk;", "\t_-> ");

		List<String> hrl = lines(erl, "include/pt_11.hrl");
		// Unlike the C++ header, the Erlang header defines a command id for Pos too.
		assertHas(hrl, "-define(CMD_Pos,11001).", "-record(pk_Pos, {", "\tx,", "\ty", "\t}).",
				"-define(CMD_MoveTo,11002).", "-record(pk_MoveTo, {");
		assertHas(hrl, "-define(CMD_MoveNotify,11003).", "-record(pk_MoveNotify, {");
		assertTrue(lines(erl, "include/pt_10.hrl").contains("-define(CMD_Heartbeat,10002)."));
	}

	@Test
	public void filesThatJoinAllProtocols() throws Exception {
		List<String> messageCpp = lines(cpp, "message.cpp");
		// message.cpp dispatches on the protocol number, 10 and 11, to each file's DoMessage
		// function.
		assertHas(messageCpp, "\tcase 10 :", "\t\treturn DoMessage_betweenClientLs(msg);");
		assertHas(messageCpp, "\tcase 11 :", "\t\treturn DoMessage_move(msg);");
		List<String> messageH = lines(cpp, "message.h");
		assertTrue(messageH.contains("#include \"msg_betweenClientLs.h\""));
		assertTrue(messageH.contains("#include \"msg_move.h\""));
		List<String> packageH = lines(cpp, "package.h");
		assertTrue(packageH.contains("#include \"pk_betweenClientLs.h\""));
		assertTrue(packageH.contains("#include \"pk_move.h\""));
		List<String> ptHrl = lines(erl, "include/pt.hrl");
		assertTrue(ptHrl.contains("-include(\"pt_10.hrl\")."));
		assertTrue(ptHrl.contains("-include(\"pt_11.hrl\")."));
	}
}
