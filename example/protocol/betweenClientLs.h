// between the client and the login server
struct Login ->
{
	string account;
	int8 version;
};

struct Heartbeat <->
{
	int64 time;
};
